/*
 * Opens the label generator with paid features gated on an isPro flag read from the launching
 * intent. Missing extras leave the flag false, so every paid-feature check shows the free-app
 * dialog and is refused.
 */
package com.belsarix.barcodeinventorymanagement;

import android.os.Bundle;

public class LabelsActivity extends com.belsarix.barcodegenerator.GeneratorActivity {

	private boolean isPro=false;

	public void showFreeDialog() {
		try {
			PaidFeatureDialog dlg=new PaidFeatureDialog(LabelsActivity.this);
			dlg.setTitle("Free app");
			dlg.show();
		} catch (Throwable th) {
		}
	}

	/**
	 * Returns true only for pro users. Otherwise it shows the free-app dialog and refuses.
	 */
	@Override
	public boolean isFeatureAllowed() {
		//paid feature check
		if(isPro)return true;
		showFreeDialog();
		return false;
	}

	@Override
	public String getProviderAuthority() {
		//content provider authority
		return "com.belsarix.barcodeinventorymanagement.provider";
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try{
    		isPro=getIntent().getExtras().getBoolean("isPro");
    	}
    	catch(Throwable th){
    	}
	}
}
