// Stand-in for the Belsarix barcode label generator: makes CODE_128 labels and shares them.
package com.belsarix.barcodegenerator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.File;
import java.io.FileOutputStream;

public abstract class GeneratorActivity extends Activity {
	public EditText codeField;
	public Button makeButton;
	public ImageView labelView;
	public Button shareButton;
	public Bitmap label;

	public abstract boolean isFeatureAllowed();

	public abstract String getProviderAuthority();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeField = new EditText(this);
		codeField.setHint("Code");
		makeButton = new Button(this);
		makeButton.setText("Make label");
		makeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeLabel();
			}
		});
		labelView = new ImageView(this);
		shareButton = new Button(this);
		shareButton.setText("Share");
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareLabel();
			}
		});
		layout.addView(codeField);
		layout.addView(makeButton);
		layout.addView(labelView);
		layout.addView(shareButton);
		setContentView(layout);
	}

	public void makeLabel() {
		String text = codeField.getText().toString().trim();
		if (text.isEmpty())
			return;
		try {
			BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 160);
			int w = m.getWidth(), h = m.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, w, 0, 0, w, h);
			label = bmp;
			labelView.setImageBitmap(bmp);
		} catch (WriterException | IllegalArgumentException e) {
			Toast.makeText(this, "Cannot make a label for this code", Toast.LENGTH_SHORT).show();
		}
	}

	public void shareLabel() {
		if (label == null)
			return;
		if (!isFeatureAllowed())
			return;
		try {
			File file = new File(getFilesDir(), "label.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				label.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Uri uri = FileProvider.getUriForFile(this, getProviderAuthority(), file);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
