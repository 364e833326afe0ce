/*
 * Robolectric tests that drive the inventory screen with touches on InventoryView. Each test
 * starts the activity, adds two products, and opens the inventory from home menu item 1. It then
 * taps rows, the bottom bar, the top strip and the inventory menu, checking both the in-memory
 * inventory and the file through saved(). The helpers compute tap points from the view's size:
 * rows below a top offset, the bottom bar 5 px above the bottom edge, the menu from the top-right
 * corner.
 */
package com.belsarix.barcodeinventorymanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class InventoryTest extends AppTest
{
	InventoryView view;

	// Starts the app with two products and opens the inventory from the home menu
	void openInventory()
	{
		start();
		// Added in memory only; they reach the file when a later action saves.
		activity.inventory.add("Tea", "111", 5, 2.5, null);
		activity.inventory.add("Apple", "222", 9, 1.0, null);
		homeMenu(1);
		view = activity.inventoryDialog.view;
		assertTrue(activity.inventoryDialog.isShowing());
	}

	float rowY(int row)
	{
		// Row centres assume 56-pixel rows, e.g. row 1 at toPixels(15) + 84.
		return view.toPixels(15) + 56*row + 28;
	}

	// Taps the bottom bar's left (Close / Cancel) or right (+ / -) button
	void tapBar(boolean right)
	{
		// Taps at a quarter or three quarters of the width, 5 px above the bottom.
		tap(view, view.getWidth()*(right ? 3 : 1)/4f, view.getHeight() - 5);
	}

	void longPress(int row)
	{
		touch(view, MotionEvent.ACTION_DOWN, 20, rowY(row));
		// Idling a second outlasts the long-press timeout, so longPress runs before the release,
		// and the release then neither edits nor toggles.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(view, MotionEvent.ACTION_UP, 20, rowY(row));
		idle();
	}

	void inventoryMenu(int index)
	{
		// The top-right corner opens the inventory menu.
		tap(view, view.getWidth() - 5, 5);
		tapMenuItem(view, view.menu, index);
	}

	static EditText field(AlertDialog editor, int index)
	{
		ViewGroup custom = editor.findViewById(android.R.id.custom);
		// The editor's layout is the first child of the custom area, its fields in EditorDialog's
		// order.
		return (EditText)((ViewGroup)custom.getChildAt(0)).getChildAt(index);
	}

	// Fills the editor's name, code, price, note and count; a null leaves that field as it is
	static void fillEditor(String... values)
	{
		AlertDialog editor = latestAlert();
		for(int i=0; i<values.length; ++i)
		{
			if(values[i] != null)
				field(editor, i).setText(values[i]);
		}
		// OK runs onItemAdded, which adds and saves.
		editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	void confirm()
	{
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ConfirmDialog);
		// Confirms by clicking the ConfirmDialog's OK button.
		dlg.findViewById(R.id.okBtn).performClick();
		idle();
	}

	@Test
	public void plusAddsAProductKeptForTheNextStart()
	{
		openInventory();
		assertBackgroundKeepsShape(view, view.drawable);
		tapBar(true);
		fillEditor("Green tea", "333", "4.25", "shelf 2", "7");
		ProductInfo pi = activity.inventory.find("333");
		assertEquals("Green tea", pi.name);
		assertEquals(4.25, pi.price, 0);
		assertEquals(7, pi.count);

		// A second start builds a new activity that reads the file saved by onItemAdded.
		StartActivity restarted = start();
		assertEquals("shelf 2", restarted.inventory.find("333").note);
	}

	@Test
	public void anEntryWithoutANameIsRefused()
	{
		openInventory();
		tapBar(true);
		// The empty name field becomes null, so Inventory.add refuses the entry.
		fillEditor(null, "333", "1", null, "1");
		assertNull(activity.inventory.find("333"));
		assertEquals(2, activity.inventory.products.size());
	}

	@Test
	public void tapOnARowEditsIt()
	{
		openInventory();
		tap(view, 20, rowY(1));
		assertEquals("Apple", field(latestAlert(), 0).getText().toString());
		// Null keeps the prefilled code 222 and price, so the row is updated, not added.
		fillEditor("Red apple", null, null, null, "10");
		assertEquals(2, activity.inventory.products.size());
		assertEquals("Red apple", saved().find("222").name);
		assertEquals(10, saved().find("222").count);
	}

	@Test
	public void selectedRowsAreRemovedAfterConfirmingAndSelectingEnds()
	{
		openInventory();
		// Selects Tea; + with a selection then asks to remove it.
		longPress(0);
		tapBar(true);
		confirm();
		assertNull(saved().find("111"));
		assertNotNull(saved().find("222"));

		// Cancel ends selecting: + then opens the editor.
		longPress(0);
		// Cancel ends selecting, so the following + opens the editor.
		tapBar(false);
		tapBar(true);
		assertTrue(latestAlert().isShowing());
		latestAlert().dismiss();
		// So does the top strip's left part: a tap then edits the row.
		longPress(0);
		// The top strip's left part ends selecting, so the next row tap edits.
		tap(view, 5, 5);
		tap(view, 20, rowY(0));
		assertEquals("Apple", field(latestAlert(), 0).getText().toString());
		latestAlert().dismiss();
		assertEquals(1, saved().products.size());

		// Outside selecting, the top strip's left part closes the inventory.
		tap(view, 5, 5);
		assertFalse(activity.inventoryDialog.isShowing());
	}

	@Test
	public void clearCountsAndClearInventoryAskFirst()
	{
		openInventory();
		inventoryMenu(0);
		confirm();
		assertEquals(0, saved().find("111").count);
		assertEquals(0, saved().find("222").count);

		inventoryMenu(1);
		confirm();
		assertTrue(saved().products.isEmpty());
	}

	@Test
	public void sortsByNameAndByCount()
	{
		openInventory();
		// The test expects lowercase banana second by name, ahead of Tea. By count (Apple 9,
		// banana 7, Tea 5) it expects Apple first and Tea last.
		activity.inventory.add("banana", "333", 7, null, null);
		inventoryMenu(2);
		assertEquals("Apple", saved().products.get(0).name);
		assertEquals("banana", saved().products.get(1).name);
		inventoryMenu(3);
		assertEquals("Apple", saved().products.get(0).name);
		assertEquals("Tea", saved().products.get(2).name);
	}

	@Test
	public void csvOpensThroughTheFileProvider() throws Exception
	{
		openInventory();
		// A comma and quotes in the name check CSV quoting.
		activity.inventory.add("Tea, \"green\"", "333", 1, 3.0, null);
		inventoryMenu(4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/csv", intent.getType());
		assertEquals("com.belsarix.barcodeinventorymanagement.provider", intent.getData().getAuthority());
		try(InputStream in = activity.getContentResolver().openInputStream(intent.getData()))
		{
			String csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Tea's empty note leaves the line ending in a bare comma.
			assertTrue(csv.startsWith("Name,Code,Count,Price,Note\nTea,111,5,2.5,\n"));
			assertTrue(csv.contains("\n\"Tea, \"\"green\"\"\",333,1,3.0,\n"));
		}
	}
}
