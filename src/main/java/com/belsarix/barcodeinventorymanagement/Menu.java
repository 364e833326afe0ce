/*
 * Keeps labelled items with ids and an enabled flag, draws them as equal-height rows from the top
 * of bounds over a dark background, and maps taps to items. A pick needs ACTION_DOWN and ACTION_UP
 * on the same enabled item. Each handled DOWN and UP calls onUpdate so the owner redraws. init
 * sets pixel sizes from screen density.
 */
package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A pop-up list of items drawn from the top of its bounds; a tap on an enabled item reports its
 * id to onMenuItem.
 */
public class Menu
{
	public interface MenuListener
	{
		void onMenuItem(int id);
		void onUpdate();
	}

	static class MenuItem
	{
		String label;
		int id;
		boolean enabled = true;
	}

	private MenuListener listener;
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	protected Rect bounds = new Rect();
	protected int itemHeight = 48;
	private int pressedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public Menu(MenuListener lsn)
	{
		listener = lsn;
	}

	public void init(Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int)(48*density);
		textPaint.setTextSize(16*density);
	}

	public void clearItems()
	{
		items.clear();
	}

	public void addItem(String label, int id)
	{
		MenuItem item = new MenuItem();
		item.label = label;
		item.id = id;
		items.add(item);
	}

	/**
	 * Every item with this id changes; an unknown id changes nothing.
	 */
	public void setItemEnabled(int id, boolean enabled)
	{
		for(MenuItem item : items)
		{
			if(item.id == id)
				item.enabled = enabled;
		}
	}

	public boolean contains(int x, int y)
	{
		return bounds.contains(x, y);
	}

	public void setBounds(Rect rc)
	{
		bounds.set(rc);
	}

	// Index of the item at (x, y), or -1
	protected int itemAt(int x, int y)
	{
		if(!bounds.contains(x, y))
			return -1;
		// E.g. top 100, item height 48, y 210 gives item 2. Space below the last item but inside
		// bounds gives -1.
		int i = (y - bounds.top)/itemHeight;
		return i < items.size() ? i : -1;
	}

	public void draw(Canvas canvas)
	{
		paint.setColor(0xee202020);
		canvas.drawRect(bounds, paint);
		int size = items.size();
		for(int i=0; i<size; ++i)
		{
			MenuItem item = items.get(i);
			int top = bounds.top + i*itemHeight;
			if(i == pressedIndex)
			{
				paint.setColor(0x33ffffff);
				canvas.drawRect(bounds.left, top, bounds.right, top + itemHeight, paint);
			}
			// Disabled items are grey.
			textPaint.setColor(item.enabled ? 0xffffffff : 0xff777777);
			canvas.drawText(item.label, bounds.left + itemHeight/4, top + itemHeight*2/3, textPaint);
		}
	}

	public boolean handleTouch(MotionEvent event)
	{
		int x = (int)event.getX(), y = (int)event.getY();
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(!bounds.contains(x, y))
					return false;
				pressedIndex = itemAt(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// A move inside the menu is consumed but changes nothing, so dragging off an item
				// does not clear the highlight.
				return bounds.contains(x, y);
			case MotionEvent.ACTION_UP:
				if(!bounds.contains(x, y))
					return false;
				int i = itemAt(x, y);
				// E.g. pressing item 1 and releasing on item 2 picks nothing.
				boolean picked = i >= 0 && i == pressedIndex && items.get(i).enabled;
				// The highlight is cleared before the listener runs.
				pressedIndex = -1;
				if(picked)
					listener.onMenuItem(items.get(i).id);
				break;
			default:
				// Other actions, such as cancel, drop the press without calling onUpdate.
				pressedIndex = -1;
				return false;
		}
		listener.onUpdate();
		return true;
	}
}
