package com.belsarix.barcodeinventorymanagement;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// The button showing the menu sign, three bars
public class MenuButton extends TouchButton
{
	public MenuButton(int code)
	{
		super(code);
	}

	@Override
	protected void drawContent(Canvas canvas)
	{
		drawSign(canvas, bounds, textPaint);
	}

	// Three white bars in the middle half of the rectangle
	static void drawSign(Canvas canvas, Rect rc, Paint paint)
	{
		int barH = rc.height()/10;
		paint.setColor(0xffffffff);
		for(int i=0; i<3; ++i)
		{
			int top = rc.top + rc.height()/4 + i*2*barH;
			canvas.drawRect(rc.left + rc.width()/4, top, rc.right - rc.width()/4, top + barH, paint);
		}
	}
}
