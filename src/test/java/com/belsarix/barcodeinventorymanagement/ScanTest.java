/*
 * Drives the scanner screen in its four modes without a camera. Each test starts the app with one
 * product (Tea, code 111, count 5), taps the matching home icon and feeds codes straight to
 * ScannerView.handleCode. Scan mode puts the product or an unknown-code text in the overlay. Add
 * mode opens the editor, either prefilled or holding only the code. Check-in and check-out change
 * the saved count by one. A native-graphics test checks how the overlay breaks a word too long for
 * one line.
 */
package com.belsarix.barcodeinventorymanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belsarix.barcodescansdk.ScannerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


public class ScanTest extends AppTest
{
	// Starts the app with one product and taps the home screen's icon button of that mode
	ScannerView startScanner(int mode)
	{
		start();
		activity.inventory.add("Tea", "111", 5, 2.5, "green");
		MainView home = activity.mainView;
		// Indexing with mode - 1 works only if the four MODE_ constants are 1 to 4 in this array's
		// order; another numbering taps the wrong button or runs past the array.
		IconButton[] buttons = {home.scanButton, home.addButton, home.checkInButton, home.checkOutButton};
		tap(home, buttons[mode - 1].bounds);
		// The scanner must be both the content view and activity.scanner, so codes handed to it
		// reach the activity's handling.
		ScannerView scanner = (ScannerView)shadowOf(activity).getContentView();
		assertSame(activity.scanner, scanner);
		return scanner;
	}

	@Test
	public void scanShowsTheProductOrSaysTheCodeIsUnknown()
	{
		ScannerView scanner = startScanner(StartActivity.MODE_SCAN);
		scanner.handleCode("111");
		assertTrue(activity.overlay.visible);
		assertEquals("Tea, code 111, count 5, price 2.5, green", activity.overlay.text);
		scanner.handleCode("999");
		assertEquals("Unknown code: 999", activity.overlay.text);

		// Back from the scanner must restore the home view.
		activity.onBackPressed();
		assertSame(activity.mainView, shadowOf(activity).getContentView());
	}

	// The overlay draws every character of a word wider than a line, in a box as tall as the
	// lines it draws; native graphics give the text its widths.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWordLongerThanTheLineIsCutWhereItOverflows()
	{
		ScannerView scanner = startScanner(StartActivity.MODE_SCAN);
		// Forty characters with no spaces give the wrapping no word boundary to break at.
		activity.inventory.add("Tea", "333", 1, 1.0, "0123456789012345678901234567890123456789");
		scanner.handleCode("333");
		StringBuilder drawn = new StringBuilder();
		// A one-element array lets the anonymous Canvas count its calls; each drawText call is
		// counted as one drawn line.
		int[] lines = {0};
		activity.overlay.draw(new Canvas()
		{
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint)
			{
				drawn.append(text, start, end);
				++lines[0];
			}
		}, new Rect(0, 0, 240, 400), 240, 400);
		// Spaces are stripped on both sides because line breaks may drop them; every other
		// character must appear, in order.
		assertEquals(activity.overlay.text.replace(" ", ""), drawn.toString().replace(" ", ""));
		// Each line is taken as toPixels(12) truncated to int, and the 0 delta demands an exact
		// match: if that gave 36, five lines would need a box 180 high.
		assertEquals(lines[0]*(int)activity.overlay.toPixels(12), activity.overlay.bounds.height(), 0);
	}

	@Test
	public void addItemsOpensTheEditorFilledOrWithTheCodeAlone()
	{
		ScannerView scanner = startScanner(StartActivity.MODE_ADD);
		scanner.handleCode("111");
		assertEquals("Tea", InventoryTest.field(latestAlert(), 0).getText().toString());
		InventoryTest.fillEditor(null, null, null, null, "8");
		assertEquals(8, saved().find("111").count);

		scanner.handleCode("222");
		AlertDialog editor = latestAlert();
		// An unknown code opens an editor with an empty name and only the code field, index 1,
		// filled in.
		assertEquals("", InventoryTest.field(editor, 0).getText().toString());
		assertEquals("222", InventoryTest.field(editor, 1).getText().toString());
		InventoryTest.fillEditor("Milk");
		assertEquals("Milk", saved().find("222").name);
	}

	@Test
	public void checkInAddsOne()
	{
		ScannerView scanner = startScanner(StartActivity.MODE_CHECK_IN);
		scanner.handleCode("111");
		// Count 5 plus one gives 6, both in storage and in the overlay text.
		assertEquals(6, saved().find("111").count);
		assertTrue(activity.overlay.text.contains("count 6"));
	}

	@Test
	public void checkOutTakesOneAndAnUnknownCodeChangesNothing()
	{
		ScannerView scanner = startScanner(StartActivity.MODE_CHECK_OUT);
		scanner.handleCode("111");
		assertEquals(4, saved().find("111").count);
		assertTrue(activity.overlay.text.contains("count 4"));
		scanner.handleCode("999");
		assertEquals("Unknown code: 999", activity.overlay.text);
		// The unknown code must leave Tea's stored count at 4.
		assertEquals(4, saved().find("111").count);
	}
}
