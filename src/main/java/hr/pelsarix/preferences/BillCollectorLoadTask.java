/*
 * Loads every bill collector row on a background thread, then back on the UI thread hands the
 * list, packed in a Bundle, to the hosting settings activity's dialog.
 */
package hr.pelsarix.preferences;

import android.os.AsyncTask;
import android.os.Bundle;

import com.activeandroid.query.Select;

import hr.pelsarix.activity.PreferenceActivity;
import hr.pelsarix.model.BillCollector;

import java.util.ArrayList;
import java.util.List;

final class BillCollectorLoadTask extends AsyncTask<Void, Void, List<BillCollector>> {
	final BillCollectorPreference preference;

	BillCollectorLoadTask(BillCollectorPreference preference) {
		super();
		this.preference = preference;
	}

	@Override
	protected final List<BillCollector> doInBackground(Void... params) {
		return new Select().all().from(BillCollector.class).execute();
	}

	@Override
	protected final void onPostExecute(List<BillCollector> result) {
		Bundle b = new Bundle();
		// The cast assumes the query returned an ArrayList, and the preference must sit in a
		// PreferenceActivity or the next cast fails.
		b.putParcelableArrayList("EXTRA_BILL_COLLECTORS", (ArrayList) result);
		// dialog 10 shows the list of bill collectors
		((PreferenceActivity)preference.getContext()).showDialog(10, b);
	}
}
