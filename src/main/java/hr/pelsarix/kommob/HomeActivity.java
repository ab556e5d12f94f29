/*
 * Main screen. On creation it checks that setup is complete, and it validates the stored Google
 * account in the background before enabling sync. A sync press either asks for confirmation or
 * goes straight to onResult. onResult builds an ordered list of progress tasks and hands them to a
 * working dialog tagged SyncJob: network check, company data, table downloads from Township
 * through Virman, inactive-row deletion in reverse order, the virman recount, a cache clear with a
 * title refresh, then an alert. The title shows the bill collector's name and the company title,
 * and is refreshed on resume and after a sync.
 */
package hr.pelsarix.kommob;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.Cache;

import hr.pelsarix.activity.CloseDayActivity;
import hr.pelsarix.activity.InitializationActivity;
import hr.pelsarix.activity.OrderListActivity;
import hr.pelsarix.activity.PreferenceActivity;
import hr.pelsarix.activity.TownshipActivity;
import hr.pelsarix.drivesync.CompanySyncTask;
import hr.pelsarix.drivesync.DeleteInactiveTask;
import hr.pelsarix.drivesync.DriveHelper;
import hr.pelsarix.drivesync.NetworkCheckTask;
import hr.pelsarix.drivesync.SyncTableTask;
import hr.pelsarix.drivesync.VirmanCountJob;
import hr.pelsarix.fragment.ConfirmDialogFragment;
import hr.pelsarix.fragment.DialogResultListener;
import hr.pelsarix.fragment.WorkingDialogFragment;
import hr.pelsarix.model.BillCollector;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.Company;
import hr.pelsarix.model.Place;
import hr.pelsarix.model.Street;
import hr.pelsarix.model.Township;
import hr.pelsarix.model.Virman;
import hr.pelsarix.task.AlertTask;
import hr.pelsarix.utils.ConversionException;
import hr.pelsarix.utils.ProgressTask;

import java.util.ArrayList;

public class HomeActivity extends SherlockFragmentActivity implements
		DialogResultListener {

	/**
	 * Any failure while loading the bill collector or the company leaves the title unchanged.
	 */
	final void updateTitle() {
		try {
			BillCollector billCollector = BillCollector.load(this);
			Company company = Company.load();

			setTitle(String.format("%s - %s ", billCollector.fullName,
					company.title));
		} catch (Exception e) {
		}
	}

	@Override
	public void onResult(String tag, int result) {
		// Only a positive answer for the SyncJob tag starts work. onClickSync also calls this
		// directly when confirmation is turned off.
		if ("SyncJob".equals(tag)) {
			if (DialogInterface.BUTTON_POSITIVE == result) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment syncFragment = fragmentManager
						.findFragmentByTag("SyncJob");
				// An existing fragment tagged SyncJob means a sync dialog is already showing, so a
				// second tap does not start another run.
				if (syncFragment == null) {
					ArrayList<ProgressTask> jobs = new ArrayList<ProgressTask>(20);
					jobs.add(new NetworkCheckTask(getApplicationContext()));

					// The import folder id defaults to the empty string when unset, and the same
					// id is passed to every download task.
					String folderId = PreferenceManager.getDefaultSharedPreferences(this)
							.getString("EXTRA_USER_IMPORT_FOLDER_ID", "");
					jobs.add(new CompanySyncTask(getApplicationContext(), folderId));
					jobs.add(new SyncTableTask(getApplicationContext(),
							Township.class, Township.COLUMNS, "Opcina.txt",
							getString(R.string.sync_opcina), folderId));
					jobs.add(new SyncTableTask(getApplicationContext(),
							Place.class, Place.COLUMNS, "Mjesto.txt",
							getString(R.string.sync_mjesto), folderId));
					jobs.add(new SyncTableTask(getApplicationContext(),
							Street.class, Street.COLUMNS, "Ulica.txt",
							getString(R.string.sync_ulica), folderId));
					jobs.add(new SyncTableTask(getApplicationContext(),
							Client.class, Client.COLUMNS, "Klijent.txt",
							getString(R.string.sync_klijent), folderId));
					jobs.add(new SyncTableTask(getApplicationContext(),
							BillCollector.class, BillCollector.COLUMNS,
							"Inkasator.txt", getString(R.string.sync_inkasator),
							folderId));
					jobs.add(new SyncTableTask(getApplicationContext(),
							Virman.class, Virman.COLUMNS, "Virman.txt",
							getString(R.string.sync_virman), folderId));

					// Inactive-row deletion runs in the exact reverse of the download order above.
					jobs.add(new DeleteInactiveTask(getApplicationContext(), Virman.class, getString(R.string.sync_virman)));
					jobs.add(new DeleteInactiveTask(getApplicationContext(), BillCollector.class, getString(R.string.sync_inkasator)));
					jobs.add(new DeleteInactiveTask(getApplicationContext(), Client.class, getString(R.string.sync_klijent)));
					jobs.add(new DeleteInactiveTask(getApplicationContext(), Street.class, getString(R.string.sync_ulica)));
					jobs.add(new DeleteInactiveTask(getApplicationContext(), Place.class, getString(R.string.sync_mjesto)));
					jobs.add(new DeleteInactiveTask(getApplicationContext(), Township.class, getString(R.string.sync_opcina)));
					
					// The recount follows the downloads and deletions, so it counts the final
					// Virman rows.
					jobs.add(new VirmanCountJob(getApplicationContext()));
					jobs.add(new ProgressTask(getApplicationContext()) {
						
						@Override
						public void run() {
							// Clears the ActiveAndroid cache so that the title reload reads the
							// synced rows. updateTitle touches the view, so it is posted to the UI
							// thread.
							Cache.clear();
							setMessage(HomeActivity.this.getString(R.string.sync_ok));
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									updateTitle();
								}
							});
						}
					});
					
					jobs.add(new AlertTask(getApplicationContext()));

					WorkingDialogFragment workingFragment = 
							WorkingDialogFragment.newInstance(false, jobs);
					
					workingFragment.show(fragmentManager,
							"SyncJob");
				}
			}
		}

	}

	public void onClick(View view) {
		startActivity(new Intent(this, TownshipActivity.class));
	}

	public void onClickOrderPreview(View v) {
		startActivity(new Intent(this, OrderListActivity.class));
	}

	public void onClickSync(View v) {

		// confirm_sync defaults to true, so the confirmation is shown unless the preference has
		// been switched off.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"confirm_sync", true)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment confirmFragment = fragmentManager
					.findFragmentByTag("ConfirmFragmentSyncJob");
			// Skips showing a second confirmation dialog if one is already present.
			if (confirmFragment == null) {
				DialogFragment newFragment = ConfirmDialogFragment
						.newInstance(getString(R.string.confirm),
								getString(R.string.sync_confirm),
								"SyncJob");
				// SyncJob is the tag that onResult checks for.
				newFragment.show(fragmentManager,
						"ConfirmFragmentSyncJob");
			}
		} else {
			onResult("SyncJob", DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// When any required preference is missing, the setup screen is opened on top of this one.
		// onRestart then finishes this screen if setup is still incomplete.
		if (!InitializationActivity.hasAllPreferences(this)) {
			startActivity(new Intent(this, InitializationActivity.class));
		} else if (!getIntent().getBooleanExtra("init_started",
				false)) {
			// init_started is set in onPreExecute, so the account check is not repeated when
			// onCreate runs again with the same intent.
			new AsyncTask<Void, Void, Integer>() {

				// Returns null when Drive setup succeeds, or the account-missing message id when
				// it throws ConversionException.
				private Integer validateAccount() {
					Integer msgId = null;
					try {
						
						String googleAccName = PreferenceManager
								.getDefaultSharedPreferences(
										getApplicationContext()).getString(
										"google_acc_name",
										null);
						DriveHelper.initDrive(HomeActivity.this, googleAccName);

					} catch (ConversionException e) {
						msgId = R.string.acount_missing;
					}

					return msgId;
				}

				@Override
				protected Integer doInBackground(Void... params) {
					return validateAccount();
				}

				@Override
				protected void onPreExecute() {
					getIntent().putExtra("init_started", true);
					// Sync stays disabled until the account check succeeds.
					findViewById(R.id.button_sync).setEnabled(false);
				}

				@Override
				protected void onPostExecute(Integer msgId) {
					if (msgId == null) {
						findViewById(R.id.button_sync).setEnabled(true);
					} else {
						Toast.makeText(getApplicationContext(), msgId,
								Toast.LENGTH_LONG).show();
						startActivity(new Intent(getApplicationContext(),
								InitializationActivity.class));
						finish();
					}
				}

			}.execute();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.settings, menu);
		return true;
	}

	/**
	 * Implement Menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(this, PreferenceActivity.class));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Leaves the home screen if the user came back from setup without completing it.
		if(!InitializationActivity.hasAllPreferences(this)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the title each time the screen returns to the front, for example after setup
		// or settings.
		updateTitle();
	}

	public void onSave(View v) {
		startActivity(new Intent(this, CloseDayActivity.class));
	}
}
