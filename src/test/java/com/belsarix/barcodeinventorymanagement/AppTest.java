package com.belsarix.barcodeinventorymanagement;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

// Starts the app and touches its views as a user would
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	StartActivity activity;

	StartActivity start()
	{
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		return activity;
	}

	// The inventory as kept in the app's files
	Inventory saved()
	{
		return new Inventory(new File(activity.getFilesDir(), "inventory.json"));
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float x, float y)
	{
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View view, float x, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	static void tap(View view, Rect rc)
	{
		tap(view, rc.centerX(), rc.centerY());
	}

	// Taps item `index` of a menu that is open on `view`
	static void tapMenuItem(View view, Menu menu, int index)
	{
		tap(view, menu.bounds.left + 10, menu.bounds.top + menu.itemHeight*index + menu.itemHeight/2);
	}

	// Opens the home menu and taps its item `index`
	void homeMenu(int index)
	{
		tap(activity.mainView, activity.mainView.menuButton.bounds);
		tapMenuItem(activity.mainView, activity.mainView.menu, index);
	}

	// Draws the view and checks that its background keeps the drawable's shape
	static void assertBackgroundKeepsShape(View view, Drawable drawable)
	{
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Rect rc = drawable.getBounds();
		assertEquals(drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight(), rc.width()/(float)rc.height(), 0.02f);
	}

	static AlertDialog latestAlert()
	{
		return (AlertDialog)ShadowAlertDialog.getLatestDialog();
	}
}
