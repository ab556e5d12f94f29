/*
 * Builds a summary from the current bill collector's name and the stored user id, and on click
 * starts a background load of all bill collectors for the list dialog.
 */
package hr.pelsarix.preferences;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.BillCollector;

/**
 * Preferenca za odabir kalkulanta
 */
public class BillCollectorPreference extends Preference {
	public BillCollectorPreference(Context context) {
		super(context);
	}

	public BillCollectorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		String fullName = null;
		String id;
		// Any failure while loading the collector is swallowed and leaves the name null, so the
		// summary falls back to the id alone.
		try {
			fullName = BillCollector.load(getContext()).fullName;
		} catch (Throwable e) {
		}
		id = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_id", "?");
		// With no name the summary is the pref_sum_user resource formatted with the id, which is
		// "?" when user_id is unset; otherwise it reads like "name (17)".
		return (fullName == null) ? getContext().getString(R.string.pref_sum_user, id) : String.format("%s (%s)", fullName, id);
	}

	@Override
	protected void onClick() {
		super.onClick();
		new BillCollectorLoadTask(this).execute();
	}

}
