// Stand-in for the Belsarix scanner SDK's OverlayDrawer: paints over the camera preview.
package com.belsarix.barcodescansdk;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface OverlayDrawer {
	void draw(Canvas canvas, Rect canvasRect, int width, int height);
}
