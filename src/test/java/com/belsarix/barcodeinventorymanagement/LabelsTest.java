/*
 * Tests the label screen opened from the home menu. openLabels builds LabelsActivity from the
 * intent the home activity started, types a code and clicks make, and each test then checks one
 * result. A made label must decode with ZXing back to the typed text. Sharing without pro only
 * shows the paid-feature dialog and starts nothing. Sharing after a restored purchase starts
 * ACTION_SEND with a stream URI on the app's provider authority, and that URI must read back as an
 * image.
 */
package com.belsarix.barcodeinventorymanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;

public class LabelsTest extends AppTest
{
	// Opens the labels generator from the home menu and makes a label of `code`
	LabelsActivity openLabels(String code)
	{
		homeMenu(2);
		// Robolectric records a started activity instead of launching it, so the recorded intent
		// is built by hand and its extras reach the new activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		LabelsActivity labels = Robolectric.buildActivity(LabelsActivity.class, intent).setup().get();
		labels.codeField.setText(code);
		labels.makeButton.performClick();
		return labels;
	}

	@Test
	public void labelIsABarcodeOfTheTypedCode() throws Exception
	{
		start();
		Bitmap label = openLabels("ABC-123").label;
		int[] pixels = new int[label.getWidth()*label.getHeight()];
		label.getPixels(pixels, 0, label.getWidth(), 0, 0, label.getWidth(), label.getHeight());
		// MultiFormatReader.decode throws when it finds no barcode, which fails the test rather
		// than returning empty text.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(label.getWidth(), label.getHeight(), pixels)));
		assertEquals("ABC-123", new MultiFormatReader().decode(image).getText());
	}

	@Test
	public void sharingWithoutProShowsTheFreeAppDialogOnly()
	{
		start();
		LabelsActivity labels = openLabels("111");
		labels.shareButton.performClick();
		idle();
		assertTrue(latestAlert() instanceof PaidFeatureDialog);
		assertEquals("Free app", shadowOf(latestAlert()).getTitle().toString());
		assertNull(shadowOf(labels).getNextStartedActivity());
	}

	@Test
	public void sharingWithProSharesTheLabelThroughTheProvider() throws Exception
	{
		start();
		// This must come before openLabels, because the labels activity is built from an intent
		// the home activity starts afterwards.
		StartActivityTest.restorePurchase(activity);
		LabelsActivity labels = openLabels("111");
		labels.shareButton.performClick();
		Intent share = shadowOf(labels).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.belsarix.barcodeinventorymanagement.provider", uri.getAuthority());
		// Opening the URI through the content resolver checks that the provider resolves it to the
		// written file.
		try(InputStream in = labels.getContentResolver().openInputStream(uri))
		{
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}
}
