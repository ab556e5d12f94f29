/*
 * Starts the launcher with no stored company and follows it to the initialization screen. It
 * drives that screen's form: the account picked through a result intent, the OIB field and the
 * init button. One test checks that a company whose licence is not shared with the chosen account
 * is refused and nothing is saved. The other checks, in turn, the missing inputs, an account not
 * on the device and a lost network.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import hr.pelsarix.activity.InitializationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {
	private final Fixture fixture;

	public InitializationTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	/** The launcher without stored preferences, then the initialization screen it opens. */
	private InitializationActivity start() {
		Intent launch = fixture.app.getPackageManager().getLaunchIntentForPackage(fixture.app.getPackageName());
		// With no company stored, the home screen starts the initialization screen, which is then
		// built from home's next started intent.
		Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		Intent init = shadowOf(home).getNextStartedActivity();
		return (InitializationActivity) Robolectric.buildActivity(InitializationActivity.class, init).setup().get();
	}

	private static void pick(InitializationActivity activity, String account) {
		activity.findViewById(R.id.edit_google_acc).performClick();
		// Tapping the account field starts a picker for result; the test answers it with an
		// account name, as the picker would.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
	}

	/** The layout's only Button, whose onClick is init. */
	private static void tapInit(Activity activity) {
		java.util.ArrayList<View> buttons = new java.util.ArrayList<View>();
		// The button is found by its label text rather than an id, and exactly one match is
		// asserted.
		activity.getWindow().getDecorView().findViewsWithText(buttons, "Inicijaliziraj", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, buttons.size());
		buttons.get(0).performClick();
	}

	/** Taps init and returns the error dialog's message. */
	private static String refusal(InitializationActivity activity) throws Exception {
		tapInit(activity);
		return Screen.errorMessage(activity);
	}

	@Test
	public void theLicenceOfACompanyNotSharedWithTheUserIsRefused() throws Exception {
		InitializationActivity activity = start();
		shadowOf(AccountManager.get(fixture.app)).addAccount(new Account(Fixture.ACCOUNT, "com.google"));
		pick(activity, Fixture.ACCOUNT);
		assertEquals(Fixture.ACCOUNT, fixture.prefs().getString("google_acc_name", null));
		((EditText) activity.findViewById(R.id.edit_oib)).setText(Fixture.OIB);
		// A refusal leaves company_id unset.
		assertEquals("Firma/obrt " + Fixture.OIB + " nema valjanu licencu.", refusal(activity));
		assertNull(fixture.prefs().getString("company_id", null));
	}

	@Test
	public void missingInputsAndAccountsAndNetworkAreReported() throws Exception {
		InitializationActivity activity = start();
		EditText account = (EditText) activity.findViewById(R.id.edit_google_acc);
		EditText oib = (EditText) activity.findViewById(R.id.edit_oib);
		tapInit(activity);
		assertNotNull(account.getError());

		// The picked name is not an account on the device, yet picking it still clears the account
		// field's error.
		pick(activity, "drugi@example.com");
		assertNull(account.getError());
		tapInit(activity);
		assertNotNull(oib.getError());

		oib.setText(Fixture.OIB);
		tapInit(activity);
		// Lets posted work run before the toast is read. The unknown account is cleared from the
		// field, and no fragment tagged InitializationActivity is added.
		Screen.waitFor(() -> true);
		assertEquals(activity.getString(R.string.acount_missing), ShadowToast.getTextOfLatestToast());
		assertEquals("", account.getText().toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("InitializationActivity"));

		shadowOf(AccountManager.get(fixture.app)).addAccount(new Account(Fixture.ACCOUNT, "com.google"));
		pick(activity, Fixture.ACCOUNT);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// The account is now valid, so the only failure left is the missing network.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Trenutno nema veze prema Internetu.", refusal(activity));
	}
}
