package com.belsarix.barcodeinventorymanagement;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

// A button showing an icon above its label
public class IconButton extends TouchButton
{
	protected Drawable icon = null;

	public IconButton(int code)
	{
		super(code);
	}

	public void setIcon(Drawable d)
	{
		icon = d;
	}

	@Override
	protected void drawContent(Canvas canvas)
	{
		// The icon takes a centred square of half the button's height, the label sits below it.
		int size = bounds.height()/2;
		int left = bounds.centerX() - size/2, top = bounds.top + bounds.height()/8;
		if(icon != null)
		{
			icon.setBounds(left, top, left + size, top + size);
			icon.draw(canvas);
		}
		if(label != null)
			canvas.drawText(label, bounds.centerX(), bounds.bottom - bounds.height()/8, textPaint);
	}
}
