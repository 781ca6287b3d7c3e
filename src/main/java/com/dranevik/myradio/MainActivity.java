/*
 * Hosts the player screen from the activity_main layout and gives it two helpers: an alert for
 * dialog id 1, and short toasts built from either text or a string resource.
 */
package com.dranevik.myradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

/**
 * The launcher: shows FragmentStream, the player screen, and the dialogs and toasts it asks for.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * Dialog 1 warns that there is no internet connection.
	 */
	public void showDialogFragment(int idDialog) {
		// Any other id shows nothing, and the OK button only dismisses the alert.
		if (idDialog == 1) {
			new AlertDialog.Builder(this).setTitle(R.string.title_no_connection).setMessage(R.string.info_no_connection)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		// Resolves the resource to text first, so both overloads share one toast path.
		showToast(getString(resId));
	}
}
