/*
 * On the rationale dialog's OK button, dismisses that dialog and asks the system for
 * READ_EXTERNAL_STORAGE on the core's current activity.
 */
package com.elritia.phoenix;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

// Click listener for the storage permission rationale dialog.
final class StoragePermissionRationaleClickListener
	implements DialogInterface.OnClickListener {
	
	final StoragePermissionRationaleDialog dialog;

	// Constructor.
	StoragePermissionRationaleClickListener(StoragePermissionRationaleDialog dlg) {
		dialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();

		// 19054 is the request code the activity's permission-result callback receives.
		ActivityCompat.requestPermissions(
			DCCore.getInstance().getActivity(),
			new String[] {
				android.Manifest.permission.READ_EXTERNAL_STORAGE
			},
			19054);
	}
}
