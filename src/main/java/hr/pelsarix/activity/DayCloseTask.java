/*
 * Closes a working day as a progress task. It empties the ActiveAndroid entity cache and stores
 * the close time in the default shared preferences under PREFS_LAST_DAY_CLOSE. It then shows the
 * day label as the task message.
 */
package hr.pelsarix.activity;

import android.content.Context;
import android.preference.PreferenceManager;

import com.activeandroid.Cache;

import hr.pelsarix.utils.ProgressTask;

/* package */final class DayCloseTask extends ProgressTask {
	private long dayCloseTime;
	private String dayLabel;

	public DayCloseTask(Context context, long dayCloseTime, final String dayLabel) {
		super(context);
		this.dayCloseTime = dayCloseTime;
		this.dayLabel = dayLabel;
	}

	@Override
	public final void run() {
		Cache.clear(); // zaboravi sve...

		// spremanje vremena posljednjeg zatvaranja dana...
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("PREFS_LAST_DAY_CLOSE", dayCloseTime).commit();

		setMessage(dayLabel);
	}
}
