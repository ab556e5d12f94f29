/*
 * Builds the settings screen from the preferences XML, with the request and response logging entry
 * removed. It also runs a chain of managed dialogs for switching the bill collector: a list to
 * choose one (id 10), a password prompt (id 20) and a wrong-password notice (id 30). The bundle
 * carries the collector list through each step, so any step can return to the list. A correct
 * password stores the chosen collector's id as user_id.
 */
package hr.pelsarix.activity;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.BillCollector;

import java.util.ArrayList;

public class PreferenceActivity extends SherlockPreferenceActivity {

	/**
	 * Nested groups are visited first. removePreference only detaches a direct child, so the
	 * recursion lets whichever group actually holds the key remove it, at any depth.
	 */
	private void removePreferenceRecursively(PreferenceGroup preferenceGroup, CharSequence keyToBeRemoved) {
		for (int idx = 0; idx < preferenceGroup.getPreferenceCount(); ++idx) {
			if (preferenceGroup.getPreference(idx) instanceof PreferenceGroup)

				removePreferenceRecursively((PreferenceGroup) preferenceGroup.getPreference(idx), keyToBeRemoved);
		}

		final Preference preference = preferenceGroup.findPreference(keyToBeRemoved);

		if (preference != null)

			preferenceGroup.removePreference(preference);
	}

	/**
	 * Ponovno ucitava postavke
	 */
	public final void reloadPreferences() {
		// Clearing first stops the XML entries being added a second time onto the existing screen.
		getPreferenceScreen().removeAll();
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.preferences);
		addPreferencesFromResource(R.xml.preferences);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		removePreferenceRecursively(getPreferenceScreen(), "prefs_log_request_response");
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {
		Dialog dialog = null;

		Builder builder = new Builder(this);

		if (id == 10) { // select bill collector

			builder.setTitle("Odabir inkasatora");

			final ArrayList<BillCollector> billCollectors = bundle.getParcelableArrayList("EXTRA_BILL_COLLECTORS");

			// The adapter shows each collector by its toString. The tapped index picks the same
			// collector from the list.
			ArrayAdapter<BillCollector> arrayAdapter = new ArrayAdapter<BillCollector>(this, android.R.layout.simple_list_item_1, billCollectors);

			builder.setSingleChoiceItems(arrayAdapter, -1, new OnClickListener() {

				public final void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();

					// removeDialog drops the cached managed dialog, so the next showDialog with
					// this id calls onCreateDialog again and gets the new bundle. Without it the
					// old dialog and its old bundle would be reused.
					removeDialog(id);

					final BillCollector billCollector = billCollectors.get(which);

					final Bundle b = new Bundle();

					b.putParcelable("EXTRA_BILL_COLLECTOR", billCollector);
					// The list travels along so the password step can rebuild the selection
					// dialog.
					b.putParcelableArrayList("EXTRA_BILL_COLLECTORS", billCollectors);

					showDialog(20, b);
				}
			});

			dialog = builder.create();

		} else if (id == 20) { // input password and switch user

			builder.setTitle("Lozinka");

			LinearLayout ll = (LinearLayout) LayoutInflater.from(PreferenceActivity.this).inflate(R.layout.password, null);

			final EditText editPassword = (EditText) ll.findViewById(R.id.editPassword);

			builder.setView(ll);

			builder.setPositiveButton(R.string.ok, new OnClickListener() {

				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					removeDialog(id);

					final BillCollector billCollector = bundle.getParcelable("EXTRA_BILL_COLLECTOR");

					String password = editPassword.getText().toString();

					// A stored password of null never matches, since equals returns false for
					// null.
					if (password.equals(billCollector.password)) {

						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PreferenceActivity.this.getApplicationContext());

						sharedPreferences.edit().putString("user_id", billCollector.getId().toString()).commit();

						// Notifying the root adapter makes the preference rows redraw after
						// user_id has changed.
						ListAdapter adapter = getPreferenceScreen().getRootAdapter();
						if (adapter instanceof BaseAdapter)
							((BaseAdapter) adapter).notifyDataSetChanged();

					} else {
						showDialog(30, bundle);
					}

				}
			});

			builder.setNegativeButton(R.string.cancel, new OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					removeDialog(id);

					// Only the chosen collector is dropped; the list stays so selection can be
					// shown again.
					bundle.remove("EXTRA_BILL_COLLECTOR");
					showDialog(10, bundle);
				}
			});

			// Dismissing the password dialog without a button goes back to selection, as cancel does.
			builder.setOnCancelListener(new OnCancelListener() {

				public final void onCancel(DialogInterface dialog) {
					dialog.dismiss();

					removeDialog(id);

					bundle.remove("EXTRA_BILL_COLLECTOR");
					showDialog(10, bundle);
				}
			});

			dialog = builder.create();

		} else if (id == 30) {

			builder.setMessage("Unjeli ste neispravnu lozinku.");

			builder.setNegativeButton(R.string.ok, new OnClickListener() {

				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					removeDialog(id);

					// After a wrong password the flow returns to selection, not to the password
					// prompt.
					showDialog(10, bundle);
				}
			});

			builder.setOnCancelListener(new OnCancelListener() {

				public final void onCancel(DialogInterface dialog) {
					dialog.dismiss();

					removeDialog(id);

					showDialog(10, bundle);
				}
			});

			dialog = builder.create();
		} else {
			// Any other id is left to the inherited handling.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The home/up button enabled in onCreate closes the screen.
		if (android.R.id.home == item.getItemId()) {

			finish();

		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
