/*
 * Draws the inventory's products as fixed-height rows inside bounds and turns touches into
 * scrolling, editing and multi-selection. A gesture starts with ACTION_DOWN inside bounds, which
 * records the row and schedules longPress on the main looper. Moving past touchSlop cancels that
 * and scrolls, while a release without moving edits the row or, when selecting, toggles it. The
 * listener gets redraw requests and the editing on and off switch. Removing and sorting save the
 * inventory at once. init scales row height and text size by screen density.
 */
package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.HashSet;

/**
 * The product list: one row a product, scrolled by dragging. A tap edits a row; a long press
 * starts selecting, and taps then select rows.
 */
public class InventoryPanel
{
	public interface InventoryPanelListener
	{
		void invalidateView();
		void handleTouch(MotionEvent event);
		void editProduct(ProductInfo pi);
		void setEditing(boolean on);
		void vibrate();
	}

	public Inventory inventory = null;
	private InventoryPanelListener listener = null;
	protected Rect bounds = new Rect();
	protected int rowHeight = 56;
	protected int scrollY = 0;
	protected boolean selecting = false;
	/**
	 * ProductInfo defines no equals, so membership is by object identity: two products with equal
	 * fields stay distinct.
	 */
	protected HashSet<ProductInfo> selected = new HashSet<ProductInfo>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private int touchSlop = 8;
	private boolean down = false, moved = false, longPressed = false;
	private int downRow = -1;
	private float downY = 0, lastY = 0;
	private Handler handler = new Handler(Looper.getMainLooper());

	// Runs when a press is held on a row without moving
	private Runnable longPress = new Runnable() {
		// Scheduled only when downRow >= 0, so the get below finds a row. longPressed stops the
		// following ACTION_UP from toggling the row back off.
		public void run() {
			longPressed = true;
			if(!selecting)
			{
				selecting = true;
				listener.setEditing(true);
			}
			selected.add(inventory.products.get(downRow));
			listener.vibrate();
			notifyChanged();
		}
	};

	public void init(Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// E.g. density 2 gives 112-pixel rows.
		rowHeight = (int)(56*density);
		textPaint.setTextSize(16*density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(InventoryPanelListener lsn)
	{
		listener = lsn;
	}

	public void setInventory(Inventory inventory)
	{
		this.inventory = inventory;
		reload();
	}

	public void setBounds(Rect rc)
	{
		bounds.set(rc);
		// A new height changes the scroll limit, so scrollY is clamped again.
		reload();
	}

	// Keeps the scroll position within the list after it changed
	public void reload()
	{
		int count = inventory == null ? 0 : inventory.products.size();
		// E.g. 10 products of 56 px in a 300-px panel give 560 px of rows and a limit of 260, so
		// scrollY 400 becomes 260. When all rows fit, the limit and scrollY are 0.
		int maxScroll = Math.max(0, count*rowHeight - bounds.height());
		scrollY = Math.max(0, Math.min(scrollY, maxScroll));
	}

	public void notifyChanged()
	{
		if(listener != null)
			listener.invalidateView();
	}

	public void clearSelection()
	{
		selected.clear();
		selecting = false;
	}

	// Ends selecting
	public void deselect()
	{
		clearSelection();
		listener.setEditing(false);
		notifyChanged();
	}

	public void refresh()
	{
		deselect();
	}

	public void removeSelected()
	{
		// Matching is by identity, so exactly the selected objects leave the list.
		inventory.products.removeAll(selected);
		inventory.save();
		deselect();
		// The list got shorter, so scrollY may now exceed the new limit.
		reload();
	}

	public void sortByName()
	{
		Collections.sort(inventory.products, new NameComparator());
		inventory.save();
		notifyChanged();
	}

	public void sortByCount()
	{
		Collections.sort(inventory.products, new CountComparator());
		inventory.save();
		notifyChanged();
	}

	// Row index at y, or -1
	protected int rowAt(float y)
	{
		if(inventory == null || y < bounds.top || y >= bounds.bottom)
			return -1;
		// The int cast applies to the sum, then integer division, e.g. top 100, scrollY 30, y 200
		// gives 130/56 = row 2.
		int row = (int)(y - bounds.top + scrollY)/rowHeight;
		return row < inventory.products.size() ? row : -1;
	}

	public void draw(Canvas canvas)
	{
		if(inventory == null)
			return;
		canvas.save();
		canvas.clipRect(bounds);
		int size = inventory.products.size();
		for(int i=0; i<size; ++i)
		{
			int top = bounds.top + i*rowHeight - scrollY;
			// Rows wholly above or below the panel are not drawn.
			if(top + rowHeight < bounds.top || top > bounds.bottom)
				continue;
			ProductInfo pi = inventory.products.get(i);
			paint.setColor(selected.contains(pi) ? 0x664488ff : 0x22ffffff);
			canvas.drawRect(bounds.left, top + 1, bounds.right, top + rowHeight - 1, paint);
			int x = bounds.left + rowHeight/4;
			textPaint.setColor(0xffffffff);
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(pi.name == null ? "" : pi.name, x, top + rowHeight*2/5, textPaint);
			textPaint.setColor(0xffaaaaaa);
			canvas.drawText(pi.code + "   " + pi.price, x, top + rowHeight*4/5, textPaint);
			textPaint.setColor(0xffffffff);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			// The count is right-aligned, inset from the right edge by the same rowHeight/4 that
			// the name is inset from the left.
			canvas.drawText(String.valueOf(pi.count), bounds.right - x + bounds.left, top + rowHeight*3/5, textPaint);
		}
		canvas.restore();
	}

	public boolean handleTouch(MotionEvent event)
	{
		float y = event.getY();
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(!bounds.contains((int)event.getX(), (int)y))
					return false;
				// The listener sees the press before the panel handles it.
				listener.handleTouch(event);
				down = true;
				moved = false;
				longPressed = false;
				downY = lastY = y;
				downRow = rowAt(y);
				if(downRow >= 0)
					handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				return true;
			case MotionEvent.ACTION_MOVE:
				if(!down)
					return false;
				// Once past the slop, the gesture stays a scroll until release.
				if(Math.abs(y - downY) > touchSlop && !moved)
				{
					moved = true;
					handler.removeCallbacks(longPress);
				}
				if(moved)
				{
					// Dragging down lowers scrollY and shows earlier rows, e.g. a 20-px drag down
					// moves scrollY back 20, then reload clamps it.
					scrollY -= (int)(y - lastY);
					reload();
					notifyChanged();
				}
				lastY = y;
				return true;
			case MotionEvent.ACTION_UP:
				if(!down)
					return false;
				down = false;
				handler.removeCallbacks(longPress);
				// A release after scrolling, after a long press, or below the last row does
				// nothing more.
				if(moved || longPressed || downRow < 0)
					return true;
				ProductInfo pi = inventory.products.get(downRow);
				if(!selecting)
				{
					listener.editProduct(pi);
					return true;
				}
				// remove returns false when the row was not selected, so it is added instead.
				if(!selected.remove(pi))
					selected.add(pi);
				notifyChanged();
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture neither edits nor selects.
				down = false;
				handler.removeCallbacks(longPress);
				return true;
		}
		return false;
	}
}
