// Stand-in for the Belsarix scanner SDK's ScannerView: a blank preview; codes arrive via handleCode.
package com.belsarix.barcodescansdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public class ScannerView extends View {
	public interface ScanListener {
		void onCodeScanned(String code);
	}

	private OverlayDrawer overlayDrawer;
	private ScanListener scanListener;
	private final Rect canvasRect = new Rect();

	public ScannerView(Context context) {
		super(context);
	}

	public void setOverlayDrawer(OverlayDrawer overlayDrawer) {
		this.overlayDrawer = overlayDrawer;
		invalidate();
	}

	public void setScanListener(ScanListener scanListener) {
		this.scanListener = scanListener;
	}

	public void handleCode(String code) {
		if (scanListener != null)
			scanListener.onCodeScanned(code);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvasRect.set(0, 0, getWidth(), getHeight());
		if (overlayDrawer != null)
			overlayDrawer.draw(canvas, canvasRect, getWidth(), getHeight());
	}
}
