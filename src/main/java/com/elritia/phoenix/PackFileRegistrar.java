package com.elritia.phoenix;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

// Wrapper for DCFile that handles checking and requesting permissions to access
// pack files.
public final class PackFileRegistrar extends DCFile {
	private boolean permissionRequested = false;
	private boolean permissionResultReceived = false;

	@Override
	public final void registerExtraPackFiles() {
		// packFilesRegistered doubles as a re-entry guard. It is set before the work starts, then
		// cleared if an OBB cannot be registered, so a later resume retries.
		if (packFilesRegistered) {
			return;
		}

		packFilesRegistered = true;
		ObbManager obbMgr = ObbManager.getInstance();

		if (obbMgr == null) {
			packFilesRegistered = false;
			return;
		}

		// If a main OBB exists, register it.
		String mainObbPath = obbMgr.getObbPath(true);

		// Each OBB is checked for permission only if it exists, so a missing file never triggers a
		// permission request.
		if (packFilesRegistered && ObbManager.fileExists(mainObbPath)) {
			// A denied check also stops the patch OBB step below.
			packFilesRegistered = packFilesRegistered && hasStoragePermission();

			if (packFilesRegistered) {
				nativeRegisterPackFile(mainObbPath, false);
			}
		}

		// If a patch OBB exists, register it.
		String patchObbPath = obbMgr.getObbPath(false);

		if (packFilesRegistered && ObbManager.fileExists(patchObbPath)) {
			packFilesRegistered = packFilesRegistered && hasStoragePermission();

			if (packFilesRegistered) {
				nativeRegisterPackFile(patchObbPath, false);
			}
		}
	}

	@Override
	public final void resume(Activity activity) {
		// While a permission request is outstanding, resume does not retry registration. Once a
		// result arrives, the flags are cleared and the next resume can try again.
		if (permissionRequested) {
			if (permissionResultReceived) {
				// Clear flags once the permission result has been handled.
				permissionRequested = false;
				permissionResultReceived = false;
			}
		} else {
			registerExtraPackFiles();
		}
	}
	
	// Called when permission result is received.
	public final void onPermissionResult(int[] grantResults) {
		// If a result is received, store it.
		if (grantResults.length > 0) {
			DCCore core = DCCore.getInstance();

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				core.clearError(1);
				// Retries registration straight away with permission now granted.
				// packFilesRegistered must be false here for this to do anything.
				registerExtraPackFiles();
			} else {
				core.raiseError(1, "Storage access is required to access additional downloaded data for this app.");
				Activity activity = DCCore.getInstance().getActivity();
				activity.runOnUiThread(new StoragePermissionDeniedDialog(this, activity));
			}
		}

		// An empty result (an interrupted request) also lets the next resumes ask again.
		permissionResultReceived = true;
	}

	// Checks if storage permission is granted, and requests permission if needed.
	private boolean hasStoragePermission() {
		// Error 1 is raised on every denied check, and the rationale dialog is shown at most once
		// per outstanding request.
		boolean granted = false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Before API level 23, permissions are granted automatically.
			granted = true;
		} else {
			// From API level 23, ask the OBB manager first, then fall back to
			// the runtime permissions API.
			ObbManager obbMgr = ObbManager.getInstance();

			if (obbMgr != null && obbMgr.canAccessObbFiles()) {
				granted = true;
			} else {
				granted = ContextCompat.checkSelfPermission(DCCore.getInstance().getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED;
			}
		}

		if (!granted) {
			// User hasn't granted permission yet, or has denied it.
			if (!permissionRequested) {
				// Permission not explicitly requested before while app was running.
				// Request it.
				permissionRequested = true;
				Activity activity = DCCore.getInstance().getActivity();
				activity.runOnUiThread(new StoragePermissionRationaleDialog(this, activity));
			}

			DCCore.getInstance().raiseError(1, "Storage access is required to access additional downloaded data for this app.");
		}

		return granted;
	}
}
