/*
 * A Runnable that shows a non-cancelable explanation of why storage access is needed; its OK
 * button starts the permission request through StoragePermissionRationaleClickListener.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.app.AlertDialog;

final class StoragePermissionRationaleDialog implements Runnable {
	final PackFileRegistrar registrar;
	private final Activity activity;

	StoragePermissionRationaleDialog(PackFileRegistrar pfReg, Activity act) {
		registrar = pfReg;
		activity = act;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Permission Required");
		builder.setMessage("Storage access is required to download and access additional data for this app.");
		// With no cancel path, the user can leave only through OK, which always triggers the
		// request.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new StoragePermissionRationaleClickListener(this));
		AlertDialog ad = builder.create();
		ad.show();
	}
}
