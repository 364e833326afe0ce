/*
 * Draws a word-wrapped text message inside a rounded, translucent box that spans the width of the
 * canvas rectangle. draw measures character widths once and makes a first pass to count the
 * wrapped lines. It then sizes the box and places it at the top or bottom of the rectangle. A
 * second pass repeats the same wrapping and draws each line. setText and setVisible control what
 * is shown, and without initDensity the density stays 1.0.
 */
package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.belsarix.barcodescansdk.OverlayDrawer;

public class WrappedTextOverlay implements OverlayDrawer
{
	protected String text = null;
	protected TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected RectF bounds = new RectF();
	protected Rect textBounds = new Rect();
	protected boolean visible = false;
	/**
	 * Limits measuring and wrapping to the first 150 characters; longer text is cut off at that
	 * length.
	 */
	protected float[] charWidths = new float[150];

	private float density = 1.0f;

	protected float toPixels(float points)
	{
		float dpi = 160.0f;
		// Converts points at 72 per inch to pixels at 160 dpi, scaled by display density. For
		// example, 12 points at density 2 gives 12*160/72*2, about 53.3 pixels.
		return points*dpi/72.0f*density;
	}

	public void initDensity(Context context)
	{
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas, Rect canvasRect, int width, int height)
	{
		if(!visible)
            return;

		if(text == null)
            return;

		if(text.length() <= 0)
            return;

		try {
            // Get canvas rectangle
            int left = canvasRect.left;

            int rectWidth = canvasRect.width();
            // One line is 12 points tall, and the text size is 0.58 of that height.
            int lineHeight = (int)toPixels(12);
            float cornerRadius = rectWidth / 12;
            bounds.set(canvasRect);

            // Horizontal margin is 5% of the width
            int xMargin = rectWidth / 20;

            int textLeft = left + xMargin;

            // Init paint
            paint.setTextSize(lineHeight*0.58f);
            paint.setColor(0xffdddfde);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);

            // Whether the box is placed at the top of the canvas rectangle
            boolean upward = height <= canvasRect.top;

            int lineCount = 1;

            // Measure line count
            int textLen = text.length();

            if(textLen > charWidths.length)
                textLen = charWidths.length;

            paint.getTextWidths(text, 0, textLen, charWidths);
            int maxWidth = rectWidth - xMargin*2;
            int i=0;
            float lineWidth = 0;
            int lastSpace = 0;
            int startWord = 0;

            // This pass uses the same break rule as the drawing pass, so the box height matches
            // the drawn lines. On overflow, scanning restarts after the last whitespace, or where
            // a word wider than the line overflows.
            while(i<textLen) {
                char ch = text.charAt(i);

                if(ch == ' ' || ch == '\t' || ch == '\n') {
                    lastSpace = i;
                    ++i;
                    continue;
                }

                lineWidth += charWidths[i];
                if (lineWidth > maxWidth) {

                    ++lineCount;
                    // The next line starts just past the last whitespace seen since startWord. If
                    // there was none, it starts at the overflowing character i, but never before
                    // startWord+1, so each overflow moves forward.
                    lastSpace = (startWord < lastSpace) ? lastSpace+1 : Math.max(i, startWord+1);
                    startWord = lastSpace;
                    i = lastSpace;
                    lineWidth = 0;
                }
                else{
                    ++i;
                }
            }

            // upward is true when the passed height is at most the rectangle's top coordinate, and
            // then the box stays at the top. Otherwise the box is pushed down so its bottom meets
            // the rectangle's bottom.
            int top = canvasRect.top;
            int boxHeight = lineCount * lineHeight;
            if(!upward)
                top += canvasRect.height() - boxHeight;

            bounds.top = top;
            bounds.bottom = bounds.top + boxHeight;

            // Semi-transparent background
            paint.setColor(0x77000000);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

            paint.setColor(0xffdddfde);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The height of the whole text is used to center every line vertically within
            // lineHeight.
            paint.getTextBounds(text, 0, text.length(), textBounds);

            // Add text
            lastSpace = 0;
            lineWidth = 0;
            startWord = 0;
            i = 0;

            while(i<textLen) {
                char ch = text.charAt(i);

                if(ch == ' ' || ch == '\t' || ch == '\n') {
                    lastSpace = i;
                    ++i;
                    continue;
                }

                lineWidth += charWidths[i];
                if (lineWidth > maxWidth) {
                    lineWidth = 0;

                    // A word wider than the line is cut where it overflows.
                    boolean cut = startWord >= lastSpace;
                    // A cut breaks at the overflowing character, and never before startWord+1, so
                    // progress is guaranteed.
                    if(cut)
                        lastSpace = Math.max(i, startWord+1);
                    if(startWord < lastSpace) {
                        // top advances before drawing, so each baseline falls inside its own
                        // line.
                        top += lineHeight;
                        // With lineHeight 40 and a text height of 20, the baseline sits 10 pixels
                        // above the advanced top.
                        int baseline = top - (lineHeight - textBounds.height()) / 2;
                        canvas.drawText(text, startWord, lastSpace, textLeft, baseline, paint);
                    }
                    // After a cut, the next line begins at the overflowing character; after a
                    // whitespace break, it skips that whitespace.
                    startWord = cut ? lastSpace : lastSpace+1;

                    lastSpace = startWord;
                    i = lastSpace;
                }
                else{
                    ++i;
                }
            }

            // Any text left after the last break becomes the final line, drawn one lineHeight
            // below the current top.
            if(startWord < textLen) {
                int baseline = top + lineHeight - (lineHeight - textBounds.height()) / 2;
                canvas.drawText(text, startWord, textLen, textLeft, baseline, paint);
            }
		}catch(Throwable t){
            t.printStackTrace();
        }
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setVisible(boolean v)
	{
		visible = v;
	}
}
