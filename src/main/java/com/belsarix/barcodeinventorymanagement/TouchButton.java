/*
 * Holds a code, a label and a rectangle. The owner view draws it and forwards touch events with a
 * pointer index. ACTION_DOWN inside sets pressed; ACTION_UP after a press reports the code to
 * onMainMenuItem only if it lands inside. An UP outside or a CANCEL just clears the press. Each
 * handled event calls invalidateView, and subclasses replace drawContent.
 */
package com.belsarix.barcodeinventorymanagement;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

/**
 * A button drawn by its owner view: a press inside its bounds and a release inside them report
 * its code to onMainMenuItem.
 */
public class TouchButton
{
	public interface MainMenuListener
	{
		void onMainMenuItem(int what);
		void onSelect(int what);
		void invalidateView();
	}

	// A selectable button shows its pressed state and reports the press to onSelect.
	public boolean selectable = false;

	protected int code;
	protected String label = null;
	protected MainMenuListener listener = null;
	protected Rect bounds = new Rect();
	protected boolean pressed = false;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public TouchButton(int code)
	{
		this.code = code;
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setListener(MainMenuListener lsn)
	{
		this.listener = lsn;
	}

	public void setBounds(Rect rc)
	{
		bounds.set(rc);
		// Text is a seventh of the height, e.g. 20 px for a 140-px button.
		textPaint.setTextSize(bounds.height()/7f);
	}

	public void draw(Canvas canvas)
	{
		// The brighter background shows only for a pressed, selectable button.
		paint.setColor(pressed && selectable ? 0x66ffffff : 0x33ffffff);
		canvas.drawRect(bounds, paint);
		drawContent(canvas);
	}

	// Draws what the button shows inside its bounds
	protected void drawContent(Canvas canvas)
	{
		if(label != null)
			canvas.drawText(label, bounds.centerX(), bounds.centerY(), textPaint);
	}

	public boolean handleTouch(MotionEvent event, int pointerIndex)
	{
		int x = (int)event.getX(pointerIndex), y = (int)event.getY(pointerIndex);
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(!bounds.contains(x, y))
					return false;
				pressed = true;
				if(selectable && listener != null)
					listener.onSelect(code);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are consumed while pressed, but leaving the bounds is not tracked; the
				// release point decides.
				return pressed;
			case MotionEvent.ACTION_UP:
				if(!pressed)
					return false;
				pressed = false;
				if(bounds.contains(x, y) && listener != null)
					listener.onMainMenuItem(code);
				break;
			case MotionEvent.ACTION_CANCEL:
				if(!pressed)
					return false;
				pressed = false;
				break;
			default:
				// Other actions, such as a second pointer, are left to the caller.
				return false;
		}
		if(listener != null)
			listener.invalidateView();
		return true;
	}
}
