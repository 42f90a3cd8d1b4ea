/*
 * A Runnable, posted to the UI thread by PackFileRegistrar, that builds and shows the dialog
 * telling the user that storage access was denied.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.app.AlertDialog;

final class StoragePermissionDeniedDialog implements Runnable {
	final PackFileRegistrar registrar;
	private final Activity activity;

	StoragePermissionDeniedDialog(PackFileRegistrar pfReg, Activity act) {
		registrar = pfReg;
		activity = act;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Permission Required");
		builder.setMessage("App cannot continue running; Storage access is required to download and access additional data for this app.");
		// Not cancelable, so the dialog closes only through its OK button.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new StoragePermissionDeniedClickListener(this));
		AlertDialog ad = builder.create();
		ad.show();
	}
}
