/*
 * A yes/cancel alert dialog whose title, message and result tag live in the fragment arguments, so
 * they survive recreation. Either button sends the tag and the button code to the host activity
 * when the activity implements DialogResultListener.
 */
package hr.pelsarix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import hr.pelsarix.kommob.R;

public final class ConfirmDialogFragment extends SherlockDialogFragment {

	public ConfirmDialogFragment() {
	}

	public static ConfirmDialogFragment newInstance(String title, CharSequence message, String tag) {
		Bundle args = new Bundle();
		args.putCharSequence("arg_message", message);
		args.putString("arg_title", title);
		args.putString("arg_tag", tag);
		ConfirmDialogFragment frag = new ConfirmDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(getArguments().getString("arg_title"));
		builder.setMessage(getArguments().getCharSequence("arg_message"));

		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				String tag = getArguments().getString("arg_tag");
				if (getActivity() instanceof DialogResultListener) {
					((DialogResultListener) getActivity()).onResult(tag, which);
				}
				 dialog.dismiss();
			}
		};

		builder.setPositiveButton(R.string.yes, buttonListener);
		builder.setNegativeButton(R.string.cancel, buttonListener);

		return builder.create();
	}

	@Override
	public final void onDestroyView() {
		// Clearing the dismiss message keeps a retained dialog from being dismissed when its view
		// is destroyed, for example on rotation.
		if (getDialog()!= null && getRetainInstance())
			getDialog().setDismissMessage(null);

		super.onDestroyView();
	}

}
