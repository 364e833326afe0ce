/*
 * Loads the inventory from inventory.json in the app's files folder on create, shows MainView as
 * the home screen, and swaps the content to one lazily built ScannerView when a scan mode starts.
 * Back swaps the home screen in again. Scanned codes reach onCodeScanned, which acts by scanMode.
 * The editor dialog's OK and the clear confirmation return through onItemAdded and onConfirmed.
 * The inventory is saved after each change and, with the preferences, on pause. The billing state
 * inherited from BillingActivity decides the labels' paid flag and the buy dialog's price.
 */
package com.belsarix.barcodeinventorymanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belsarix.barcodescansdk.ScannerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The launcher activity: the home screen, the scanner in its four modes, and what the home menu
 * and the inventory screen ask of the app.
 */
public class StartActivity extends BillingActivity
		implements EditorDialog.EditorListener, ConfirmDialog.ConfirmListener, ScannerView.ScanListener
{
	// Scanner modes, the codes of MainView's icon buttons; 0 while the home screen shows
	static final int MODE_SCAN = 1;
	static final int MODE_ADD = 2;
	static final int MODE_CHECK_IN = 3;
	static final int MODE_CHECK_OUT = 4;

	protected Inventory inventory;
	protected MainView mainView;
	protected ScannerView scanner = null;
	protected WrappedTextOverlay overlay = new WrappedTextOverlay();
	protected InventoryDialog inventoryDialog = null;
	/**
	 * Also decides whether Back leaves the activity or returns home.
	 */
	protected int scanMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadPrefs();
		inventory = new Inventory(new File(getFilesDir(), "inventory.json"));
		mainView = new MainView(this);
		mainView.bindActivity(this);
		setContentView(mainView);
		overlay.initDensity(this);
		connectBilling();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Writes changes made directly on the product list, which are not saved at once.
		saveOnPause();
	}

	public void saveOnPause()
	{
		inventory.save();
		savePrefs();
	}

	public void startScan() { startScanner(MODE_SCAN); }

	public void startAddEdit() { startScanner(MODE_ADD); }

	public void startCheckIn() { startScanner(MODE_CHECK_IN); }

	public void startCheckOut() { startScanner(MODE_CHECK_OUT); }

	protected void startScanner(int mode)
	{
		// One scanner is reused for all modes; only scanMode changes between them.
		if(scanner == null)
		{
			scanner = new ScannerView(this);
			scanner.setOverlayDrawer(overlay);
			scanner.setScanListener(this);
		}
		scanMode = mode;
		// Hides the text left over from the previous scan.
		overlay.setVisible(false);
		setContentView(scanner);
	}

	// Back leaves the scanner for the home screen.
	@Override
	public void onBackPressed()
	{
		if(scanMode == 0)
		{
			super.onBackPressed();
			return;
		}
		scanMode = 0;
		setContentView(mainView);
	}

	@Override
	public void onCodeScanned(String code)
	{
		ProductInfo pi = inventory.find(code);
		if(scanMode == MODE_ADD)
		{
			// An unknown code opens a blank editor holding only the code; price 0 shows as an
			// empty field.
			if(pi == null)
				EditorDialog.show(this, this, null, code, "Enter product info", 0, null, 0);
			else
				EditorDialog.show(this, this, pi.name, code, "Enter product info", pi.price, pi.note, pi.count);
			return;
		}
		if(pi == null)
		{
			showOverlayText("Unknown code: " + code);
			return;
		}
		if(scanMode == MODE_CHECK_IN || scanMode == MODE_CHECK_OUT)
		{
			// E.g. count 5 becomes 6 on check-in and 4 on check-out.
			pi.count += scanMode == MODE_CHECK_IN ? 1 : -1;
			inventory.save();
		}
		// MODE_SCAN reaches here too and only shows the product.
		showOverlayText(pi.name + ", code " + pi.code + ", count " + pi.count + ", price " + pi.price
				+ (pi.note != null ? ", " + pi.note : ""));
	}

	protected void showOverlayText(String text)
	{
		overlay.setText(text);
		overlay.setVisible(true);
		// Redraws the scanner so the overlay text appears.
		scanner.invalidate();
	}

	@Override
	public void onItemAdded(String sProduct, String sCode, Double price, String sDesc, int count)
	{
		// Null means name or code was missing; nothing is saved and no message shows.
		if(inventory.add(sProduct, sCode, count, price, sDesc) == null)
			return;
		showMessage(inventory.save() ? "item was added" : "item was not saved");
	}

	public void showMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showAboutDialog()
	{
		new AlertDialog.Builder(this, R.style.AboutDialog)
				.setTitle("About")
				.setMessage("Barcode Inventory Management keeps a product inventory: scan barcodes to look "
						+ "products up, add them, check them in and out, and make barcode labels.")
				.setPositiveButton("OK", null)
				.show();
	}

	public void resetCounts()
	{
		inventory.resetCounts();
		inventory.save();
	}

	public void confirmClearInventory()
	{
		// Request code 1 is passed, but onConfirmed does not read it.
		new ConfirmDialog(this, this, 1, "All items will be removed. Do you want to proceed?").show();
	}

	// The only confirmation the activity asks for: clearing the inventory
	@Override
	public void onConfirmed(int requestCode)
	{
		// The list is cleared in place, so the inventory the open dialog's view holds is the same
		// object. setInventory then makes the view take the empty list.
		inventory.products.clear();
		inventory.save();
		if(inventoryDialog != null)
			inventoryDialog.view.setInventory(inventory);
	}

	public void showInventoryDialog()
	{
		// A new dialog each time; the field keeps the latest for onConfirmed and the tests.
		inventoryDialog = new InventoryDialog(this, inventory);
		inventoryDialog.show();
	}

	public void openWebsite()
	{
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://homepage.example/")));
		}catch(Throwable t){
			showMessage("No browser found");
		}
	}

	public void exportCsv()
	{
		try {
			File file = new File(getFilesDir(), "inventory.csv");
			// The CSV is rewritten on each export.
			Files.write(file.toPath(), inventory.toCsv().getBytes(StandardCharsets.UTF_8));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The authority must match the one FileProvider is registered under.
			intent.setDataAndType(FileProvider.getUriForFile(this, "com.belsarix.barcodeinventorymanagement.provider", file), "text/csv");
			// Lets the viewing app read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}catch(Throwable t){
			showMessage("No app found to open the CSV file");
		}
	}

	public void openLabels()
	{
		Intent intent = new Intent(this, LabelsActivity.class);
		intent.putExtra("isPro", billingState.proUnlocked);
		startActivity(intent);
	}

	public void showProDialog()
	{
		PaidFeatureDialog dlg = new PaidFeatureDialog(this);
		dlg.setTitle("Unlock paid features");
		// The price is only known once billing has fetched it; otherwise the dialog keeps its
		// default message.
		if(billingState.yearPrice != null)
			dlg.setMessage("All paid features for one year: " + billingState.yearPrice);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Buy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				purchaseOnUiThread();
			}
		});
		dlg.show();
	}

	// Connects billing again, which fetches the prices and restores purchases.
	public void startAvailabilityCheck()
	{
		// Without a network connection, billing is not contacted.
		if(!isNetworkAvailable())
		{
			showMessage("No network connection");
			return;
		}
		connectBilling();
	}
}
