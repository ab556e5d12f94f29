/*
 * Tests the settings screen reached from the home screen's menu. A custom shadow sends
 * showDialog(id, args) and removeDialog through to Activity's real code via a reflector with
 * @Direct calls, so dialogs built from the args appear. open stores two collectors and builds the
 * settings screen. find and latest locate preferences and the newest dialog, and choose drives the
 * collector picker and password prompt. The tests cover switching the bill collector with a
 * password check, the checkbox settings, the version tap series that reveals a logging entry, and
 * the licence dialog.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import hr.pelsarix.activity.PreferenceActivity;
import hr.pelsarix.model.BillCollector;
import hr.pelsarix.preferences.BillCollectorPreference;
import hr.pelsarix.preferences.LicensePreference;
import hr.pelsarix.preferences.VersionPreference;

import lib.licenses.dialog.LicenseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ManagedDialogs.class)
public class SettingsTest {
	/** Android's own showDialog(id, args)/removeDialog: Robolectric's calls onCreateDialog(id) without the args. */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		/**
		 * Calls Activity's own showDialog with the args bundle on the wrapped realActivity,
		 * skipping the shadow.
		 */
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return Reflector.reflector(Framework.class, realActivity).showDialog(id, args);
		}

		/**
		 * Routes removeDialog to the real code as well, so the real showDialog and removeDialog
		 * work on the same managed-dialog state.
		 */
		@Implementation
		protected void removeDialog(int id) {
			Reflector.reflector(Framework.class, realActivity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	public interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}

	private final Fixture fixture;

	public SettingsTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	/**
	 * Writes a collector row with a fixed id, and its password as given, so the tests can pick it
	 * and log in as it.
	 */
	private static void collector(long id, String name, String password) {
		BillCollector c = new BillCollector();
		c.setId(id);
		c.fullName = name;
		c.password = password;
		c.insertOrUpdate();
	}

	/** Home behind the licence, then its settings menu item. */
	private PreferenceActivity open() {
		fixture.behindLicence();
		// Two collectors exist. The screen is expected to show 7 as the current one.
		collector(7, "Marić Petar", "tajna");
		collector(8, "Jurić Luka", "lozinka");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
	}

	/**
	 * Searches depth first and returns the first preference of the type, descending into nested
	 * groups. It returns null if none is found.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Preference> T find(PreferenceGroup group, Class<T> type) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (type.isInstance(p))
				return (T) p;
			if (p instanceof PreferenceGroup && find((PreferenceGroup) p, type) != null)
				return find((PreferenceGroup) p, type);
		}
		return null;
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the collector from the list dialog and enters the password. */
	private static void choose(int index, String password) throws Exception {
		// Waits for the collector list dialog and keeps it, so the next wait can tell the password
		// dialog apart from it.
		Screen.waitFor(() -> latest() != null && latest().isShowing() && latest().getListView() != null);
		Dialog list = latest();
		shadowOf(latest()).clickOnItem(index);
		Screen.waitFor(() -> latest() != list && latest().findViewById(R.id.editPassword) != null);
		((EditText) latest().findViewById(R.id.editPassword)).setText(password);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The condition is already true, so this only idles the main looper once to run what the
		// button posted.
		Screen.waitFor(() -> true);
	}

	@Test
	public void theRightPasswordSwitchesTheBillCollector() throws Exception {
		PreferenceActivity activity = open();
		BillCollectorPreference pref = find(activity.getPreferenceScreen(), BillCollectorPreference.class);
		assertEquals("Marić Petar (7)", pref.getSummary().toString());
		pref.performClick(activity.getPreferenceScreen());
		// Index 1 is collector 8, but "tajna" is collector 7's password. The test expects an error
		// message, and user_id stays "7".
		choose(1, "tajna");
		assertEquals("Unjeli ste neispravnu lozinku.", shadowOf(latest()).getMessage().toString());
		assertEquals("7", fixture.prefs().getString("user_id", null));

		// The error dialog is dismissed with its negative button before the retry.
		latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The right password switches user_id to 8 and updates the summary.
		choose(1, "lozinka");
		assertEquals("8", fixture.prefs().getString("user_id", null));
		assertEquals("Jurić Luka (8)", pref.getSummary().toString());
	}

	@Test
	public void switchesVersionTapsAndLicences() throws Exception {
		PreferenceActivity activity = open();
		PreferenceScreen screen = activity.getPreferenceScreen();
		for (String key : new String[] { "confirm_sync", "confirm_pay", "confirm_revoke", "confirm_save", "enable_beep",
				"enable_vibrate" })
			assertTrue(key, screen.findPreference(key) instanceof CheckBoxPreference);
		// The logging entry is hidden at first.
		assertNull(screen.findPreference("prefs_log_request_response"));
		int count = screen.getPreferenceCount();

		VersionPreference version = find(screen, VersionPreference.class);
		assertEquals("1.0 (1)", version.getSummary().toString());
		// A slow tap (the real clock times them) restarts the series, so five taps are not yet enough.
		version.performClick(screen);
		Thread.sleep(1100);
		// After the pause, four quick taps are one short of a new series, so the entry is still
		// hidden.
		for (int i = 0; i < 4; i++)
			version.performClick(screen);
		assertNull(screen.findPreference("prefs_log_request_response"));
		// The fifth quick tap reveals the entry. The screen is fetched again, and its top level
		// keeps the same number of entries.
		version.performClick(screen);
		screen = activity.getPreferenceScreen();
		assertNotNull(screen.findPreference("prefs_log_request_response"));
		assertEquals(count, screen.getPreferenceCount());

		// The licence entry must open a LicenseDialog.
		find(screen, LicensePreference.class).performClick(screen);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LicenseDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
