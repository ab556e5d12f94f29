/*
 * Runs first-time setup: the user picks a Google account and enters a company id. init then runs
 * an ordered chain of ProgressTasks in a WorkingDialogFragment: network check, license check, an
 * optional license follow-up, a cache clear, a company sync and table imports from text files in
 * the import folder. After the imports, managed dialogs make the user pick a bill collector and
 * enter its password. A correct password stores user_id and closes the screen. onActivityResult
 * links Play Services, the account picker and the license follow-up back into this flow.
 */
package hr.pelsarix.activity;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import hr.pelsarix.drivesync.CompanySyncTask;
import hr.pelsarix.drivesync.DriveHelper;
import hr.pelsarix.drivesync.LicenseCheckTask;
import hr.pelsarix.drivesync.NetworkCheckTask;
import hr.pelsarix.drivesync.SyncTableTask;
import hr.pelsarix.fragment.WorkingDialogFragment;
import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.kommob.R;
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
import java.util.List;

public class InitializationActivity extends BaseActivity {

	/**
	 * These five keys define a completed setup: hasAllPreferences requires each of them and
	 * clearPreferences removes exactly these.
	 */
	private final static String[] PREFERENCE_KEYS = { "company_id", "google_acc_name", "EXTRA_USER_EXPORT_FOLDER_ID",
			"EXTRA_USER_IMPORT_FOLDER_ID", "user_id" };

	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1001;
	private static final int REQUEST_ACCOUNT_PICKER = 10;

	public static void clearPreferences(Context context) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		for (String key : PREFERENCE_KEYS)
			editor.remove(key);

		// commit writes synchronously, so hasAllPreferences sees the removals as soon as this
		// returns.
		editor.commit();
	}

	public static boolean hasAllPreferences(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean all = true;

		for (String key : PREFERENCE_KEYS)
			all = all && prefs.contains(key);

		return all;
	}

	private EditText accountEdit;
	private EditText oibEdit;

	@Override
	protected final boolean isHomeUpEnabled() {
		// Up navigation is offered only once all five setup keys are stored.
		return hasAllPreferences(this);
	}

	/**
	 * The view argument is unused; onActivityResult calls this with null to rerun the chain after
	 * the license follow-up succeeds.
	 */
	public void init(View view) {

		boolean valid = true;

		// Only the first empty field gets the error and focus: the account field is checked first,
		// then the trimmed OIB.
		if (accountEdit.length() == 0) {
			accountEdit.requestFocus();
			accountEdit.setError("Odaberite!");

			valid = false;
		} else if (oibEdit.getText().toString().trim().length() == 0) {
			oibEdit.requestFocus();
			oibEdit.setError("Popunite!");

			valid = false;
		}

		if (valid) {

			try {
				DriveHelper.initDrive(this, accountEdit.getText().toString());
			} catch (ConversionException e) {
				// When Drive cannot be set up for that account, the field is cleared so the user
				// must pick an account again.
				Toast.makeText(getApplicationContext(), R.string.acount_missing, Toast.LENGTH_LONG).show();
				accountEdit.requestFocus();
				accountEdit.setText(null);

				return;
			}

			// The tag check keeps a second task chain from starting while one dialog is already
			// showing, including after rotation.
			if (getSupportFragmentManager().findFragmentByTag("InitializationActivity") == null) {

				ArrayList<ProgressTask> list = new ArrayList<ProgressTask>(20);

				// Declared final because the next task reads its resultIntent once the license
				// check has run.
				final LicenseCheckTask licenseTask = new LicenseCheckTask(getApplicationContext(), oibEdit.getText()
						.toString(), accountEdit.getText().toString());

				list.add(new NetworkCheckTask(getApplicationContext()));
				list.add(licenseTask);
				list.add(new ProgressTask(getApplicationContext()) {

					@Override
					public void run() {

						// A license result intent is launched with request code 20;
						// onActivityResult reruns init on RESULT_OK and otherwise reopens the
						// account picker.
						if (licenseTask.resultIntent != null) {

							markTitleSet();

							runOnUiThread(new Runnable() {

								public void run() {
									startActivityForResult(licenseTask.resultIntent, 20);
								}
							});
						}
					}
				});
				list.add(new ProgressTask(getApplicationContext()) {

					@Override
					public void run() {
						// Drops ActiveAndroid's cached model objects before the tables are
						// re-imported, so later reads see the imported rows.
						ActiveAndroid.clearCache();
					}
				});

				// Read once while the list is built, so every sync task gets the folder id stored
				// before the chain starts, not one written while it runs.
				String importFolderId = PreferenceManager.getDefaultSharedPreferences(this).getString(
						"EXTRA_USER_IMPORT_FOLDER_ID", "");

				list.add(new CompanySyncTask(getApplicationContext(), importFolderId));
				// Each table task gets its model class, column list, source file name and progress
				// label; they run in list order.
				list.add(new SyncTableTask(getApplicationContext(), Township.class, Township.COLUMNS,
						"Opcina.txt", getString(R.string.sync_opcina), importFolderId));
				list.add(new SyncTableTask(getApplicationContext(), hr.pelsarix.model.Place.class, Place.COLUMNS,
						"Mjesto.txt", getString(R.string.sync_mjesto), importFolderId));
				list.add(new SyncTableTask(getApplicationContext(), hr.pelsarix.model.Street.class, Street.COLUMNS,
						"Ulica.txt", getString(R.string.sync_ulica), importFolderId));
				list.add(new SyncTableTask(getApplicationContext(), hr.pelsarix.model.Client.class, Client.COLUMNS,
						"Klijent.txt", getString(R.string.sync_klijent), importFolderId));
				list.add(new SyncTableTask(getApplicationContext(), hr.pelsarix.model.BillCollector.class,
						BillCollector.COLUMNS,
						"Inkasator.txt", getString(R.string.sync_inkasator), importFolderId));
				list.add(new SyncTableTask(getApplicationContext(), hr.pelsarix.model.Virman.class, Virman.COLUMNS,
						"Virman.txt", getString(R.string.sync_virman), importFolderId));
				list.add(new ProgressTask(getApplicationContext()) {

					@Override
					public void run() {

						// Runs after all imports, so the list holds the freshly synced collectors,
						// which are then offered in dialog 10 on the UI thread.
						List<BillCollector> collectors = new Select().all().from(BillCollector.class).execute();

						final Bundle args = new Bundle();
						args.putParcelableArrayList("EXTRA_BILL_COLLECTORS", (ArrayList<BillCollector>) collectors);

						runOnUiThread(new Runnable() {
							public void run() {
								showDialog(10, args);
							}
						});
					}
				});

				list.add(new AlertTask(getApplicationContext()));

				WorkingDialogFragment frag = WorkingDialogFragment.newInstance(false, list);
				frag.show(getSupportFragmentManager(), "InitializationActivity");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a cancelled Play Services fix ends the screen; this branch also skips the
		// superclass call.
		if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Aplikacija 'Google Play Services' mora biti instalirana kako bi ova aplikacija radila.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK) {

				SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

				// The chosen account is stored right away under google_acc_name, so it survives
				// even if init is never tapped.
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

				accountEdit.setText(accountName);
				sp.putString("google_acc_name", accountName).commit();

			} else if (requestCode == 20) {
				if (resultCode == RESULT_OK) {
					init(null);
				} else {
					// When the license follow-up is not OK, the picker opens with the current
					// Drive credential's account preselected so the user can switch accounts.
					startActivityForResult(com.google.android.gms.common.AccountPicker.newChooseAccountIntent(DriveHelper.credential.getSelectedAccount(), null,
							new String[] { "com.google" }, false, null, null, null, null), REQUEST_ACCOUNT_PICKER);
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);

		setTitle(R.string.init_title);

		accountEdit = (EditText) findViewById(R.id.edit_google_acc);
		oibEdit = (EditText) findViewById(R.id.edit_oib);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A previously chosen account is restored into the field.
		String savedName = sharedPreferences.getString("google_acc_name", null);

		if (savedName != null)
			accountEdit.setText(savedName);

		// Prefers the id of the stored Company; if loading it or reading its id throws anything,
		// the saved company_id preference, or an empty field, is used instead.
		try {
			Company company = Company.load();
			oibEdit.setText(company.getId().toString());
			if (System.currentTimeMillis() == 0L) {
				throw new Throwable("proguard fix :)");
			}
		} catch (Throwable e) {
			oibEdit.setText(sharedPreferences.getString("company_id", ""));
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, final Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog;

		// Managed dialogs are cached by id, so each handler below calls removeDialog before
		// showing the next one. Otherwise showDialog would reuse a dialog built with older args
		// and listeners.
		if (id == 10) {
			builder.setTitle("Odabir inkasatora");

			final ArrayList<BillCollector> collectors = args.getParcelableArrayList("EXTRA_BILL_COLLECTORS");

			// -1 means no item starts checked; tapping an item selects and confirms it at once.
			builder.setSingleChoiceItems(
					new ArrayAdapter<BillCollector>(this, android.R.layout.simple_list_item_1, collectors), -1,
					new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							removeDialog(10);

							BillCollector collector = collectors.get(which);

							Bundle b = new Bundle();
							b.putParcelable("EXTRA_BILL_COLLECTOR", collector);
							// The full collector list travels with the choice so later dialogs can
							// return to dialog 10.
							b.putParcelableArrayList("EXTRA_BILL_COLLECTORS", (ArrayList<BillCollector>) collectors);

							showDialog(20, b);
						}
					});

			dialog = builder.create();

		} else if (id == 20) {

			builder.setTitle("Lozinka");

			LayoutInflater factory = LayoutInflater.from(this);
			LinearLayout view = (LinearLayout) factory.inflate(R.layout.password, null);

			final EditText text = (EditText) view.findViewById(R.id.editPassword);

			builder.setView(view);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					removeDialog(20);

					BillCollector collector = args.getParcelable("EXTRA_BILL_COLLECTOR");

					// A match saves the collector id as user_id, which completes the setup keys,
					// and closes the screen. A mismatch opens dialog 30 with the same args.
					if (text.getText().toString().equals(collector.password)) {

						PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext())
								.edit()
								.putString("user_id", collector.getId().toString())
								.commit();

						finish();
					} else {
						showDialog(30, args);
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeDialog(20);

					// Cancel and back both drop the chosen collector and return to the collector
					// list.
					args.remove("EXTRA_BILL_COLLECTOR");
					showDialog(10, args);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public final void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					removeDialog(20);

					args.remove("EXTRA_BILL_COLLECTOR");
					showDialog(10, args);
				}
			});

			dialog = builder.create();

		} else if (id == 30) {
			builder.setMessage("Unjeli ste neispravnu lozinku.");
			// Either dismissing way returns to dialog 10, which reads only the collector list from
			// args.
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeDialog(30);
					showDialog(10, args);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public final void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					removeDialog(30);
					showDialog(10, args);
				}
			});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	public void selectAccount(View view) {

		boolean valid = true;

		int isPsAvailable = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// 0 is ConnectionResult.SUCCESS. A recoverable error shows Google's fix-up dialog, whose
		// result comes back under REQUEST_GOOGLE_PLAY_SERVICES. Any other error closes the screen.
		if (isPsAvailable != 0) {

			if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(isPsAvailable)) {
				Dialog errorDialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(isPsAvailable, this, REQUEST_GOOGLE_PLAY_SERVICES);
				errorDialog.show();
			} else {
				Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}

			valid = false;
		}

		if (valid) {

			try {
				// The picker lists only "com.google" accounts with none preselected. Its result is
				// stored in onActivityResult.
				startActivityForResult(com.google.android.gms.common.AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null),
						REQUEST_ACCOUNT_PICKER);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			accountEdit.setError(null);
		} else {
			accountEdit.setError("Potrebno je instalirati aplikaciju 'Google play service'.");
		}
	}
}
