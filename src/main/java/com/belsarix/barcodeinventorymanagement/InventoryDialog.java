/*
 * Shows an InventoryView full screen over the activity, wired to the activity, this dialog and the
 * shared Inventory before it becomes the content. Dismissing the dialog makes the view clear its
 * state.
 */
package com.belsarix.barcodeinventorymanagement;

import android.app.Dialog;
import android.content.DialogInterface;

// Full-screen dialog holding the inventory screen
public class InventoryDialog extends Dialog
{
	public InventoryView view;

	public InventoryDialog(StartActivity activity, Inventory inventory)
	{
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		view = new InventoryView(activity);
		view.setActivity(activity);
		view.setDialog(this);
		view.setInventory(inventory);
		setContentView(view);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				view.clearState();
			}
		});
	}
}
