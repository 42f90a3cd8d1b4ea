package com.elritia.phoenix;

import android.content.DialogInterface;

/**
 * Click listener for the storage permission denied dialog: the app cannot continue, so it closes
 * the activity.
 */
final class StoragePermissionDeniedClickListener implements DialogInterface.OnClickListener
{
	final StoragePermissionDeniedDialog dialog;

	/**
	 * Constructor.
	 */
	StoragePermissionDeniedClickListener(StoragePermissionDeniedDialog dlg)
	{
		dialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		// The dialog is dismissed first, then the activity that the core holds is finished.
		dialogInterface.dismiss();

		// This assumes the core and its activity still exist when the button is pressed.
		DCCore.getInstance().getActivity().finish();
	}
}
