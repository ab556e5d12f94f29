/*
 * Tests app start-up. The package's launch intent must resolve to HomeActivity. Without stored
 * preferences home opens initialization. Behind the licence it sets up Drive and builds its title
 * from the collector and company rows. The stored account name is matched ignoring case, and an
 * unknown account sends the user back to initialization. Two narrower checks follow: a button's
 * declared background and the theme chosen for a demo company id.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;

import hr.pelsarix.activity.InitializationActivity;
import hr.pelsarix.drivesync.DriveHelper;
import hr.pelsarix.model.BillCollector;
import hr.pelsarix.model.Company;
import hr.pelsarix.widgets.FlatImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Fixture fixture;

	public StartTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	private HomeActivity launch() {
		// The launch intent comes from the manifest's launcher entry, so this checks that
		// HomeActivity is the entry point.
		Intent intent = fixture.app.getPackageManager().getLaunchIntentForPackage(fixture.app.getPackageName());
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static void rows() {
		BillCollector collector = new BillCollector();
		collector.setId(7L);
		collector.fullName = "Marić Petar";
		collector.insertOrUpdate();
		Company company = new Company();
		// The company row uses Fixture.OIB as its id, so its title can appear next to the
		// collector's name in the home title.
		company.setId(Long.valueOf(Fixture.OIB));
		company.title = "Komunalac d.o.o.";
		company.insertOrUpdate();
	}

	private static int theme(Activity activity) throws Exception {
		// getThemeResId is not public, so it is read through reflection to learn which theme the
		// activity applied.
		java.lang.reflect.Method m = ContextThemeWrapper.class.getDeclaredMethod("getThemeResId");
		m.setAccessible(true);
		return (Integer) m.invoke(activity);
	}

	@Test
	public void withoutStoredPreferencesItOpensInitialization() {
		HomeActivity home = launch();
		assertEquals(InitializationActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void behindTheLicenceItSetsUpDriveAndTitlesItself() throws Exception {
		fixture.behindLicence();
		rows();
		HomeActivity home = launch();
		// The sync button becoming enabled marks the end of start-up.
		Screen.waitFor(() -> home.findViewById(R.id.button_sync).isEnabled());
		assertNotNull(DriveHelper.driveService);
		assertEquals(Fixture.ACCOUNT, DriveHelper.credential.getSelectedAccountName());
		// The title is the collector name, " - ", then the company title, with a trailing space.
		assertEquals("Marić Petar - Komunalac d.o.o. ", home.getTitle().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anAccountIsMatchedIgnoringCaseAndAMissingOneReopensInitialization() throws Exception {
		// The stored name differs from Fixture.ACCOUNT only in letter case, yet it must still be
		// selected.
		fixture.behindLicence().prefs().edit().putString("google_acc_name", "Inkasator@Example.COM").commit();
		HomeActivity home = launch();
		Screen.waitFor(() -> home.findViewById(R.id.button_sync).isEnabled());
		assertEquals(Fixture.ACCOUNT, DriveHelper.credential.getSelectedAccountName());

		fixture.prefs().edit().putString("google_acc_name", "drugi@example.com").commit();
		HomeActivity other = launch();
		// An unknown account makes home finish, show the missing-account toast, open
		// initialization and keep sync disabled.
		Screen.waitFor(other::isFinishing);
		assertEquals(other.getString(R.string.acount_missing), ShadowToast.getTextOfLatestToast());
		assertEquals(InitializationActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertFalse(other.findViewById(R.id.button_sync).isEnabled());
	}

	@Test
	public void anEnabledButtonKeepsTheBackgroundItWasDeclaredWith() {
		// The background is declared as an opaque ARGB colour, and enabling the button must keep
		// it.
		FlatImageButton button = new FlatImageButton(fixture.app,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#ff336699").build());
		button.setEnabled(true);
		assertEquals(0xff336699, ((ColorDrawable) button.getBackground()).getColor());
	}

	@Test
	public void theDemoCompanyGetsTheDemoTheme() throws Exception {
		// The demo theme is chosen for company id "12345678903" but not for Fixture.OIB.
		fixture.prefs().edit().putString("company_id", "12345678903").commit();
		assertEquals(R.style.KomTheme_DEMO, theme(Robolectric.buildActivity(InitializationActivity.class).setup().get()));
		fixture.prefs().edit().putString("company_id", Fixture.OIB).commit();
		assertNotEquals(R.style.KomTheme_DEMO, theme(Robolectric.buildActivity(InitializationActivity.class).setup().get()));
	}
}
