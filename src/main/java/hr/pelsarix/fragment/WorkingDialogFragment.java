/*
 * Shows a non-cancelable progress dialog while a WorkingLoader runs a list of ProgressTask objects
 * in the background. When the tasks end, it dismisses itself and reports the result as an error
 * dialog or a toast, or by finishing the activity. Each task's class and extras are written into
 * the arguments, so the list can be rebuilt if the fragment is recreated without its live tasks. A
 * local broadcast can change the progress message, and the latest message is kept in the arguments
 * so a recreated dialog shows it.
 */
package hr.pelsarix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import hr.pelsarix.kommob.R;
import hr.pelsarix.utils.ProgressTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WorkingDialogFragment extends SherlockDialogFragment
		implements LoaderCallbacks<String[]> {

	/**
	 * Its hashCode serves as the loader id in every loader lookup here.
	 */
	public static String TAG = "WorkingFragment";

	private List<ProgressTask> tasks = null;

	public WorkingDialogFragment() {
		// Retained across configuration changes and not cancelable by the user.
		setCancelable(false);
		setRetainInstance(true);
	}

	public static WorkingDialogFragment newInstance(
			boolean pAutoClose, List<ProgressTask> pTasks) {
		Bundle args = new Bundle();
		args.putBoolean("x_auto_close", pAutoClose);
		args.putInt("x_count", pTasks.size());
		for (int i = 0; i < pTasks.size(); i++) {
			ProgressTask pt = pTasks.get(i);
			// Each task is stored under its index, with extras as "x_args.i" and the class as
			// "x_class.i", while "x_count" says how many to read back.
			args.putBundle("x_args." + i, pt.getExtras());
			args.putSerializable("x_class." + i, pt.getClass());
		}
		WorkingDialogFragment frag = new WorkingDialogFragment();
		frag.setArguments(args);
		frag.tasks = pTasks;
		frag.setRetainInstance(true);
		return frag;
	}

	public static WorkingDialogFragment newInstance(ProgressTask... pTasks) {
		return newInstance(false, Arrays.asList(pTasks));
	}

	/**
	 * Resolves the tasks in order: the live list, then the list held by an existing WorkingLoader,
	 * then new instances built from the arguments. Rebuilding needs an accessible no-argument
	 * constructor, and a task class that fails to instantiate is left out.
	 */
	private List<ProgressTask> getTasks() {
		if (tasks == null) {
			Loader loader = getSherlockActivity()
					.getSupportLoaderManager().getLoader(TAG.hashCode());
			if (loader instanceof WorkingLoader) {
				tasks = ((WorkingLoader) loader).getTasks();
			} else {
				int count = getArguments().getInt("x_count");
				tasks = new ArrayList<ProgressTask>(count);
				for (int i = 0; i < count; i++) {
					Class<? extends ProgressTask> pt = (Class<? extends ProgressTask>) getArguments()
							.getSerializable("x_class." + i);
					try {
						ProgressTask t = pt.newInstance();
						Bundle args = getArguments().getBundle("x_args." + i);
						t.setExtras(args);
						tasks.add(t);
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tasks;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// initLoader reuses a loader already running under the same id, so a retained fragment
		// reconnects to its work instead of starting it again.
		getLoaderManager().initLoader(TAG.hashCode(), null, this);
		LocalBroadcastManager.getInstance(activity.getApplicationContext())
				.registerReceiver(messageReceiver,
						new IntentFilter("ACTION_CCHANGE_PROGRESS_TITLE"));
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			AlertDialog dialog = (AlertDialog) getDialog();
			String message = intent.getStringExtra("EXTRA_DIALOG_MESSAGE");
			if (message != null) {
				// Stored so that onCreateDialog shows the latest message after the dialog is
				// recreated.
				getArguments().putString("EXTRA_DIALOG_MESSAGE", message);
				if (dialog != null) {
					dialog.setMessage(message);
				}
			}
		}
	};

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		String msg = getArguments().getString("EXTRA_DIALOG_MESSAGE");
		if (msg == null) {
			msg = getString(R.string.please_wait);
		}
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		return dialog;
	}

	@Override
	public final void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public final Loader<String[]> onCreateLoader(int pId, Bundle pArgs) {
		return new WorkingLoader(getActivity(), getTasks());
	}

	@Override
	public final void onLoadFinished(Loader<String[]> pLoader,
			final String[] pData) {
		// The loader is destroyed at once. The result is posted to the main thread because
		// fragments cannot be dismissed or shown inside onLoadFinished.
		getLoaderManager().destroyLoader(TAG.hashCode());
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {

					@Override
					public final void run() {
						showResult(pData);
					}
				});
	}

	private void showResult(final String[] pData) {
		dismiss();
		if (pData != null) {
			// pData is {messages, null} on success or {null, title} on error, so a null first slot
			// selects the error dialog. For example, {null, "Failed"} shows a MessageFragment
			// titled with R.string.error and reading "Failed".
			String message = pData[0] != null ? pData[0] : pData[1];
			if (pData[0] == null) {
				String title = getString(R.string.error);
				// Defaults to false when the arguments carry no "x_error_close".
				boolean closeact = getArguments().getBoolean("x_error_close",
						false);
				Bundle args = new Bundle();
				args.putCharSequence("arg_message", message);
				args.putString("arg_title", title);
				args.putBoolean("arg_close_activity", closeact);
				MessageFragment result = new MessageFragment();
				result.setArguments(args);
				result.show(getSherlockActivity().getSupportFragmentManager(),
						"MessageFragment");
			} else if (message != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
				if (getArguments().getBoolean("x_auto_close"))
					getActivity().finish();
			} else if (getArguments().getBoolean("x_auto_close"))
				getActivity().finish();
		} else if (getArguments().getBoolean("x_auto_close")) {
			getActivity().finish();
		}
	}

	@Override
	public final void onLoaderReset(Loader<String[]> pLoader) {
		pLoader.reset();

	}

	@Override
	public final void onResume() {
		super.onResume();
		Loader loader = getLoaderManager().getLoader(TAG.hashCode());
		if (loader instanceof WorkingLoader) {
			// Shows a result the loader already holds when the fragment resumes.
			if (((WorkingLoader) loader).isFinished()) {
				showResult(((WorkingLoader) loader).getResult());
			}
		}
	}

}
