/*
 * Shows a summary of orders whose Status is "D": how many there are, the first and last by Datum
 * then Id, the summed amounts, and the period since the last day close. A loader builds a
 * DayReportHolder in the background. onLoadFinished fills the text views, keeps the holder in
 * report and switches from the progress view to the content. The save action either shows a
 * confirmation dialog that reports back through onResult with the tag "SaveJob", or calls onResult
 * directly. onResult then queues the network check, export, delete, day close and alert tasks and
 * hands them to a WorkingDialogFragment.
 */
package hr.pelsarix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;

import hr.pelsarix.drivesync.DeleteOrdersTask;
import hr.pelsarix.drivesync.ExportJob;
import hr.pelsarix.drivesync.NetworkCheckTask;
import hr.pelsarix.fragment.ConfirmDialogFragment;
import hr.pelsarix.fragment.DialogResultListener;
import hr.pelsarix.fragment.WorkingDialogFragment;
import hr.pelsarix.kommob.R;
import hr.pelsarix.loader.ReloadOnStartLoader;
import hr.pelsarix.model.Order;
import hr.pelsarix.task.AlertTask;
import hr.pelsarix.utils.DayReportHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public final class DayReportFragment extends SherlockFragment implements LoaderCallbacks<DayReportHolder>,
		DialogResultListener {
	/**
	 * The arguments bundle stays empty; the options menu is switched on here so the save action is
	 * available from the start.
	 */
	public static DayReportFragment newInstance() {
		final DayReportFragment i = new DayReportFragment();
		final Bundle args = new Bundle();

		i.setArguments(args);
		i.setHasOptionsMenu(true);
		return i;
	}

	private ViewSwitcher switcher;
	private TextView title;
	private TextView date;
	private TextView orderCount;
	private TextView firstOrder;
	private TextView lastOrder;
	private TextView total;
	/**
	 * Day without padding, two-digit month, and 24-hour time with seconds; formatDate is its only
	 * user and is called only from onLoadFinished.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d.MM.yyyy. H:mm:ss");
	/**
	 * Stays null until the first load finishes; onResult then falls back to the current time for
	 * the day close.
	 */
	private DayReportHolder report = null;

	/**
	 * A null date passes through as null, which getString's format substitution prints as the text
	 * "null".
	 */
	private String formatDate(final Date date) {
		return (date == null) ? null : dateFormat.format(date);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().setEnabled(false);
		setHasOptionsMenu(true);
		// Loader id 0; initLoader reconnects to an existing loader with that id instead of
		// starting a new query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final Loader<DayReportHolder> onCreateLoader(int id, Bundle args) {
		return new ReloadOnStartLoader(getActivity()) {
			@Override
			public final DayReportHolder loadInBackground() {
				final DayReportHolder holder = new DayReportHolder();
				// Ascending Datum with Id as tie-breaker, so index 0 is the earliest order and the
				// last index the latest, even when several share one Datum.
				final List<Order> orders = new Select().from(Order.class).where("Status = ?", "D")
						.orderBy("Datum, Id ASC").execute();

				// With no matching orders, first and last stay null, which onLoadFinished uses to
				// hide both rows.
				if (orders != null && orders.size() > 0) {
					holder.first = orders.get(0);
					holder.last = orders.get(orders.size() - 1);
				}

				holder.count = orders.size();

				for (final Order o : orders)
					holder.total.add(o.amount);

				final SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// -1 marks that no day close has been stored; lastDate then stays null and the
				// short title is used.
				final long lastDayClose = preferences.getLong("PREFS_LAST_DAY_CLOSE", -1L);

				if (lastDayClose != -1L)
					holder.lastDate = new Date(lastDayClose);

				return holder;
			}
		};
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.report, menu);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_day_report, container, false);

		switcher = (ViewSwitcher) view.findViewById(R.id.switcher);

		title = (TextView) view.findViewById(R.id.report_title);
		date = (TextView) view.findViewById(R.id.report_date);
		orderCount = (TextView) view.findViewById(R.id.report_order_count);
		firstOrder = (TextView) view.findViewById(R.id.report_order_first);
		lastOrder = (TextView) view.findViewById(R.id.report_order_last);
		total = (TextView) view.findViewById(R.id.report_order_tital);

		return view;
	}

	@Override
	public final void onLoaderReset(Loader<DayReportHolder> loader) {
		loader.reset();
	}

	@Override
	public final void onLoadFinished(Loader<DayReportHolder> loader, DayReportHolder data) {
		// Without a previous close only the report date is shown; otherwise the long title spans
		// from the last close to the report date.
		if (data.lastDate == null) {
			title.setText(getString(R.string.report_title_short_prefix));
			date.setText(getString(R.string.report_title_short, formatDate(data.date)));
		} else {
			title.setText(getString(R.string.report_title_long_prefix));
			date.setText(getString(R.string.report_title_long, formatDate(data.lastDate), formatDate(data.date)));
		}

		orderCount.setText(getString(R.string.report_order_count, data.count));
		// first and last are set together in the loader, so checking first alone decides both
		// rows.
		if (data.first != null) {
			firstOrder.setVisibility(View.VISIBLE);
			lastOrder.setVisibility(View.VISIBLE);
			firstOrder.setText(getString(R.string.report_order_first, data.first.toString()));
			lastOrder.setText(getString(R.string.report_order_last, data.last.toString()));
		} else {
			firstOrder.setVisibility(View.GONE);
			lastOrder.setVisibility(View.GONE);
		}

		total.setText(getString(R.string.report_order_total, data.total.toString()));

		// Kept for onResult, which takes the day-close time from this holder's date.
		report = data;
		// Only advances while the progress bar is showing, so a later reload does not flip back to
		// the progress view.
		if (switcher.getCurrentView() instanceof ProgressBar)
			switcher.showNext();

	}

	@Override
	public final void onResult(final String tag, final int which) {
		// Only the positive button of the "SaveJob" dialog starts the job; other tags and buttons
		// do nothing.
		if ("SaveJob".equals(tag) && which == Dialog.BUTTON_POSITIVE) {
			final FragmentActivity activity = getActivity();
			final FragmentManager fm = activity.getSupportFragmentManager();

			// Do not proceed if some work is already in progress
			if (fm.findFragmentByTag("SaveJob") != null)
				return;

			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			// Get export folder id
			final String folder = preferences.getString("EXTRA_USER_EXPORT_FOLDER_ID", "");

			// Prepare tasks
			final ArrayList list = new ArrayList(11);

			// Check for connectivity
			list.add(new NetworkCheckTask(getActivity().getApplicationContext()));

			// Export new orders
			final ExportJob exportJob = new ExportJob(getActivity().getApplicationContext(), folder);
			// Exports with the same Status 'D' filter the report loader uses, so the export covers
			// the orders the screen counted.
			exportJob.addExport(Order.class, "Status = 'D'", Order.COLUMNS, "Uplatnica",
					getString(R.string.sync_uplatnica));
			list.add(exportJob);

			// Delete exported orders
			list.add(new DeleteOrdersTask(getActivity().getApplicationContext(), getString(R.string.sync_uplatnica)));

			// Close the day
			final long now = System.currentTimeMillis();
			// Uses the loaded report's date when there is one. For example, before the first load
			// finishes report is null, so the current time is used.
			final long time = ((report != null && report.date != null) ? report.date.getTime() : now);
			list.add(new DayCloseTask(getActivity().getApplicationContext(), time, getString(R.string.save_ok)));
			list.add(new AlertTask(getActivity().getApplicationContext()));

			final WorkingDialogFragment jobFragment = WorkingDialogFragment.newInstance(true, list);
			// Shown under the tag "SaveJob", which the guard at the top of onResult checks to
			// refuse a second run while this one is open.
			jobFragment.show(activity.getSupportFragmentManager(), "SaveJob");
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// When the preference has never been set, confirmation is asked.
			final boolean showConfirmation = preferences.getBoolean("confirm_save", true);

			if (showConfirmation) {
				final FragmentManager fm = getFragmentManager();
				// Repeated taps do not stack a second confirmation dialog.
				if (fm.findFragmentByTag("confirm_save") == null) {
					// The dialog carries "SaveJob" as its result tag, which onResult matches
					// before doing any work.
					final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.confirm),
							getString(R.string.save_confirm), "SaveJob");
					dialog.show(fm, "confirm_save");
				}
			} else {
				// Skipping confirmation behaves exactly like pressing the positive button.
				onResult("SaveJob", Dialog.BUTTON_POSITIVE);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
