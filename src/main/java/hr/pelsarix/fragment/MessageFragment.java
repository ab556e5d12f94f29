/*
 * Builds a one-button alert dialog whose title, message and close flag all come from the
 * fragment's arguments, so it must be created with those arguments set.
 */
package hr.pelsarix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import hr.pelsarix.kommob.R;

/**
 * Shows arg_title and arg_message; OK also closes the activity when arg_close_activity is set.
 */
public final class MessageFragment extends SherlockDialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("arg_title"))
				.setMessage(getArguments().getCharSequence("arg_message"))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// A missing arg_close_activity reads as false, so OK then only dismisses
						// the dialog and the activity stays open.
						if (getArguments().getBoolean("arg_close_activity"))
							getActivity().finish();
					}
				}).create();
	}
}
