package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

/**
 * The inventory's top strip: a title on the left, which closes the inventory (or ends selecting
 * while active), and the menu sign on the right.
 */
public class ScanOverlay
{
	public interface ScanOverlayListener
	{
		void toggleMode(float x, float y);
		void onDialogAction(int id);
	}

	// True while rows are being selected
	public boolean active = false;
	private ScanOverlayListener listener = null;
	protected Rect bounds = new Rect();
	private Rect signRect = new Rect();
	private String title = "< Inventory";
	private boolean down = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public void init(Context context)
	{
		refresh();
	}

	public void setListener(ScanOverlayListener lsn)
	{
		listener = lsn;
	}

	public void refresh()
	{
		title = active ? "< Cancel selection" : "< Inventory";
	}

	public void setBounds(Rect rc)
	{
		bounds.set(rc);
		// The menu sign takes a square at the right end.
		signRect.set(bounds.right - bounds.height(), bounds.top, bounds.right, bounds.bottom);
		textPaint.setTextSize(bounds.height()*0.45f);
	}

	public void draw(Canvas canvas)
	{
		paint.setColor(active ? 0xff1d3a5c : 0xff202020);
		canvas.drawRect(bounds, paint);
		textPaint.setColor(0xffffffff);
		canvas.drawText(title, bounds.left + bounds.height()/4, bounds.top + bounds.height()*2/3, textPaint);
		MenuButton.drawSign(canvas, signRect, paint);
	}

	public boolean handleTouch(MotionEvent event)
	{
		int x = (int)event.getX(), y = (int)event.getY();
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				down = bounds.contains(x, y);
				return down;
			case MotionEvent.ACTION_UP:
				if(!down)
					return false;
				down = false;
				if(listener == null || !bounds.contains(x, y))
					return true;
				if(signRect.contains(x, y))
					listener.toggleMode(x, y);
				else if(x < bounds.centerX())
					listener.onDialogAction(active ? 4 : 0);
				return true;
		}
		return down;
	}
}
