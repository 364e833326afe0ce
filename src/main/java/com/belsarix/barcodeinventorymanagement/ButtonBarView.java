package com.belsarix.barcodeinventorymanagement;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

// Bottom buttons bar view
public class ButtonBarView
{
	/**
	 * Callbacks to the owner: onItemSelected gets the code of a released button, and
	 * onTouchStateChanged fires on press, cancel and release so the bar can be redrawn.
	 */
	public interface ButtonBarListener
	{
		void onItemSelected(int code);
		void onTouchStateChanged();
	}

	/**
	 * A slot with a null label is empty: it gets width 0, is skipped by hit testing and draws no
	 * text.
	 */
	static class ButtonItem
	{
		public int code = -1;
		public String label = null;
		public int width = 0;
		public boolean highlighted = false;
	}

	// Label for the close button
	private String closeLabel = "Close";

	// Touch related members
	protected int touchDownX = 0;
	protected int touchDownY = 0;
	protected boolean pressed = false;

	// Draw helper members
	private Rect bounds = new Rect();
	private Rect textBounds = new Rect();
	private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private float textSize = 10.0f;
	private Rect cellRect = new Rect();

	// Parameters
	private int foregroundColor = 0xff101010;	// Dark
	private int pressedColor = 0xff000000;		// Black
	private ButtonBarListener listener = null;

	// Special code used to indicate no button is pressed
	static private final int ITEM_NONE = -1;

	// Code of the leftmost button
	static final int ITEM_LEFT = 203;

	// The code of the button currently being pressed
	private int pressedCode = ITEM_NONE;

	// All the items in left to right order
	private ButtonItem[] items = new ButtonItem[3];

	// Re-layout the buttons with equal widths
	private void layoutItems()
	{
		try{
            int itemCount = items.length;
            int count = 0;
            for(int i=0; i<itemCount; ++i)
            {
                ButtonItem item = items[i];
                if(item == null)
                    continue;
                if(item.label != null)
                    ++count;
            }

            // A lone button still takes only half the bar. For example, width 600 gives 300 for
            // one button and 200 each for three.
            if(count < 2)
                count = 2;

            // Integer division leaves the remainder pixels at the right edge, where itemAt returns
            // ITEM_NONE. For example, 601/3 gives 200 each, and pixel 600 belongs to no button.
            int equalWidth = bounds.width()/count;

            for(int i=0; i<itemCount; ++i)
            {
                ButtonItem item = items[i];
                if(item == null)
                    continue;
                if(item.label != null)
                {
                    item.width = equalWidth;
                }
                else item.width = 0;
            }
		}catch(Throwable t){}
	}

	private void resetItems()
	{
		int itemCount = items.length;
		for(int i=0; i<itemCount; ++i)
			items[i] = new ButtonItem();

		setLeftItem(closeLabel);
	}

	// Return code of the item containing point (x, y), or ITEM_NONE if there is none.
	protected int itemAt(int x, int y)
	{
		// Check left boundary
		int lastRight = bounds.left;
		if (x < lastRight)
            return ITEM_NONE;

		// Check right boundary
		if (x > bounds.right)
            return ITEM_NONE;

		// Check top boundary
		if (y < bounds.top)
            return ITEM_NONE;

		// Check bottom boundary
		if (y > bounds.bottom)
            return ITEM_NONE;

		int itemCount = items.length;
		for(int i=0; i<itemCount; ++i)
		{
			ButtonItem item = items[i];
			if(item == null)
                continue;

			if(item.label == null)
                continue;

			// Only labeled items add width, matching layoutItems. For example, widths 200, 0, 200
			// give button edges at left+200 and left+400.
			lastRight += item.width;
			if (x < lastRight)
                return item.code;
		}

        return ITEM_NONE;
	}

	// Reset the items to the default left button
	public void reset()
	{
		try{
            resetItems();
		}catch(Throwable t){
            t.printStackTrace();
		}
	}

    public void draw(Canvas canvas)
	{
		int left = bounds.left;
        int top = bounds.top;
        int height = bounds.height();

        paint.setColor(foregroundColor);		// Dark color

        int itemCount = items.length;

		// Integer division happens before the float conversion. For example, height 50 gives 2,
		// and heights under 20 give 0, which Paint draws as a hairline.
		float strokeWidth = height/20;

        paint.setColor(0x33ffffff);		// Translucent white
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(bounds, paint);

        paint.setColor(foregroundColor);		// Dark color
        float saveStroke = paint.getStrokeWidth();
		paint.setStrokeWidth(strokeWidth);
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
		paint.setStrokeWidth(saveStroke);

        paint.setTypeface(Typeface.DEFAULT_BOLD);

		float startX = left;
		// Slot 2 decides the separators: one follows slot 0 always, and one follows slot 1 only
		// when slot 2 has a label.
		ButtonItem lastItem = items[itemCount-1];
		for(int i=0; i<itemCount; ++i)
		{
			ButtonItem item = items[i];
			if(item == null)
                continue;

			cellRect.left = left;
			cellRect.right = left + item.width;
			cellRect.top = bounds.top;
			cellRect.bottom = bounds.bottom;

			// Draw fill background for highlighted buttons
			if(item.code == pressedCode)
			{
				paint.setColor(0x33000000);
				canvas.drawRect(cellRect, paint);
			}

			// Draw separator line
			if(i < itemCount-1)
			{
				if(i ==0 || (lastItem != null && lastItem.label != null))
				{
					paint.setColor(foregroundColor);		// Dark color
					paint.setStrokeWidth(strokeWidth);
					// startX advances only when a separator is drawn, so it tracks the right edge
					// of the slots drawn so far.
					startX += item.width;
					canvas.drawLine(startX, bounds.top, startX, bounds.bottom, paint);
					paint.setStrokeWidth(saveStroke);
				}
			}

			// Draw label for non-empty buttons
			if(item.label != null)
			{
				paint.setColor(item.highlighted ? pressedColor : foregroundColor);

				// For the "+" and "-" buttons, increase text size
				boolean resetTextSize = false;
				if(item.label.compareTo("+") == 0)
				{
					paint.setTextSize(textSize * 2f);
					resetTextSize = true;
					paint.getTextBounds("+", 0, 1, textBounds);
				}
				else if(item.label.compareTo("-") == 0)
				{
					paint.setTextSize(textSize * 2.4f);
					resetTextSize = true;
					// The minus sign is placed using the bounds of "+" at this size, not its own
					// flat glyph bounds.
					paint.getTextBounds("+", 0, 1, textBounds);
				}
				else
				{
					paint.getTextBounds(item.label, 0, item.label.length(), textBounds);
				}

				// Horizontal offset within the cell; the cell's left is added when drawing.
				int textX = (item.width - textBounds.width())/2;
				// Baseline sits at the bottom of a vertically centered text box. For example,
				// height 60 and text height 20 give top + 40.
				int textY = top + height - (height - textBounds.height())/2;
				// Draw item label
				canvas.drawText(item.label, textX + left, textY, paint);

				// Restore the base size so the next label is not drawn enlarged.
				if(resetTextSize)
					paint.setTextSize(textSize);
			}

			// Empty slots add 0, so the next cell starts where the last labeled one ended.
			left += item.width;
		}
	}

	public void setBounds(Rect rc)
	{
		bounds.set(rc);

		int height = bounds.height();

		layoutItems();

		// Label size follows bar height. For example, height 52 gives 20.
		textSize = height/2.6f;
        paint.setTextSize(textSize);
	}

	public void setListener(ButtonBarListener lsn)
	{
		this.listener = lsn;
	}

	/**
	 * The width of 10 is replaced at once by layoutItems. A null label falls back to "Close", and
	 * the code is always ITEM_LEFT.
	 */
	public void setLeftItem(String label)
	{
		ButtonItem item = new ButtonItem();
		item.label = (label != null) ? label : "Close";
		item.width = 10;
		item.code = ITEM_LEFT;
		items[0] = item;
		layoutItems();
	}

	/**
	 * A null label leaves the right slot empty. A negative code is never reported, because release
	 * requires pressedCode >= 0.
	 */
	public void setRightItem(String label, int code)
	{
		ButtonItem item = new ButtonItem();
		item.label = label;
		item.width = 10;
		item.code = code;
		items[2] = item;
		layoutItems();
	}

	// Needs to be called by owning context
	public boolean handleTouch(MotionEvent e)
	{
		try{
			int action = e.getActionMasked();
			int touchX = (int)e.getX();
			int touchY = (int)e.getY();

			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
					// Every new gesture starts unpressed; only a down inside the bar starts a
					// press.
					pressed = false;
					pressedCode = ITEM_NONE;

					if (bounds.contains(touchX, touchY))
					{
						// If the first pointer id is contained by the button
						pressed = true;
						touchDownX = touchX;
						touchDownY = touchY;
						pressedCode = itemAt(touchDownX, touchDownY);

						if(listener != null)
							listener.onTouchStateChanged();
					}
					break;


				// Movement does not cancel or change the press.
				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_CANCEL:
					if (!pressed)
						break;

					pressed = false;
					pressedCode = ITEM_NONE;
					if(listener != null)
						listener.onTouchStateChanged();

					return true;

				case MotionEvent.ACTION_UP:
					if (!pressed)
						break;

					// A release anywhere inside the bar selects the button pressed at touch down.
					// Re-testing the down point rejects the tap if the layout changed in between.
					if (pressedCode >= 0 && bounds.contains(touchX, touchY))
					{
						int code = itemAt(touchDownX, touchDownY);
						if(pressedCode == code && listener != null)
							listener.onItemSelected(pressedCode);
					}

					pressedCode = ITEM_NONE;
					if(listener != null)
						listener.onTouchStateChanged();

					break;
			}

			// While pressed, the event is reported as consumed so the owner does not handle it
			// too.
			if(pressed)
				return true;
			return false;
		}catch(Throwable t)
		{}

		// After an exception, the event is reported as handled.
		return true;
	}
}
