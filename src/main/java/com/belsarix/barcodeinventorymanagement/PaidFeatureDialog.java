package com.belsarix.barcodeinventorymanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// Tells that a feature is part of the paid version
public class PaidFeatureDialog extends AlertDialog
{
	public PaidFeatureDialog(Context context)
	{
		super(context);
		setMessage("This feature is part of the paid version of the app.");
		setButton(BUTTON_NEGATIVE, "Close", (DialogInterface.OnClickListener)null);
	}
}
