/*
 * Drives paying and revoking virmans on the client details screen. Before each test the fixture
 * imports and syncs, and any service starts from that sync are drained. open builds the details
 * screen for client 1000 and waits until both virman rows and the expected debt are shown. Further
 * helpers read the Order row of a virman and the client's unpaid count straight from the database.
 * The tests cover the confirm dialogs, the sum panel, the context-menu revoke, repeated calls on
 * fresh database objects, and the settings that skip confirmation.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import hr.pelsarix.activity.ClientDetailsActivity;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.Order;
import hr.pelsarix.model.OrderStatus;
import hr.pelsarix.model.Virman;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private final Fixture fixture;

	public PaymentTest() throws Exception {
		fixture = new Fixture();
	}

	@Before
	public void sync() throws Exception {
		fixture.behindLicence().imports();
		// Draining the started-service queue here means assertServiceStarted later sees only the
		// start caused by the test's own action.
		fixture.sync();
		while (shadowOf(fixture.app).getNextStartedService() != null);
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	private static void confirm(boolean yes) throws Exception {
		// Waits until the newest dialog is a showing AlertDialog, then presses its positive or
		// negative button.
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Horvat Ivan (1000) with virmans 5000 (125,50) and 5001 (100,00), as the client list opens him. */
	private ClientDetailsActivity open(String debt) throws Exception {
		// The client is loaded from the database and passed as a parcelable extra, the same way
		// the screen expects to receive it.
		Intent intent = new Intent(fixture.app, ClientDetailsActivity.class)
				.putExtra("EXTRA_CLIENT", Client.load(Client.class, 1000));
		ClientDetailsActivity details = Robolectric.buildActivity(ClientDetailsActivity.class, intent).setup().get();
		Screen.waitFor(() -> list(details).getCount() == 2 && debt.equals(text(details, R.id.text_debt)));
		// The ListView needs a size before it creates child views. Without this layout, getChildAt
		// would return null.
		list(details).layout(0, 0, 480, 2000);
		return details;
	}

	private static ListView list(ClientDetailsActivity details) {
		return (ListView) details.findViewById(android.R.id.list);
	}

	private static String text(ClientDetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	private static Order order(long virman) {
		// Returns null when no Order exists for the virman, which the tests use to prove that
		// nothing was paid.
		return new Select().from(Order.class).where("Virman = ?", virman).executeSingle();
	}

	private static long unpaid() {
		return Client.load(Client.class, 1000).unpayiedCount;
	}

	private void assertServiceStarted() {
		// Pops the next queued service start; if there is none, the chained call fails with a
		// NullPointerException.
		Intent started = shadowOf(fixture.app).getNextStartedService();
		assertEquals(RealtimeService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void payTheSelectedVirman() throws Exception {
		ClientDetailsActivity details = open("225,50 kn");
		View suma = details.findViewById(R.id.suma_panel);
		// The sum panel stays hidden until at least one virman is selected.
		assertEquals(View.GONE, suma.getVisibility());
		// Tapping the first row's text selects virman 5000, so the panel must show its 125,50.
		list(details).getChildAt(0).findViewById(android.R.id.text1).performClick();
		Screen.waitFor(() -> suma.getVisibility() == View.VISIBLE);
		assertEquals("125,50 kn", text(details, R.id.text_suma));
		// The pay button is the panel's third child.
		View pay = ((ViewGroup) suma).getChildAt(2);
		pay.performClick();
		confirm(false);
		// Idling runs anything the declined dialog posted, so the null check below is not made too
		// early.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(order(5000));
		pay.performClick();
		confirm(true);
		// After the confirmed payment the debt falls from 225,50 to 100,00, which is 225,50 minus
		// 125,50.
		Screen.waitFor(() -> "100,00 kn".equals(text(details, R.id.text_debt)));
		Order order = order(5000);
		assertEquals(OrderStatus.D, order.status);
		assertEquals("7", order.billCollector);
		long now = System.currentTimeMillis();
		// Both the stored date and the stored time must lie within a minute of the real clock.
		assertTrue(now - order.billingDate.getTime() < 60000 && now - order.billingTime.getTime() < 60000);
		assertEquals("125,50 kn", order.amount.toString());
		assertEquals(1000L, (long) order.client);
		assertNull(order(5001));
		// Paying one of the two virmans lowers the unpaid count from 2 to 1. The panel then hides,
		// and the collected total shows the paid 125,50.
		assertEquals(1, unpaid());
		assertEquals(View.GONE, suma.getVisibility());
		assertEquals("125,50 kn", text(details, R.id.text_collect));
		assertServiceStarted();
	}

	@Test
	public void revokeAPaidVirmanFromItsContextMenu() throws Exception {
		// 5000 is paid directly before the screen opens, so only 100,00 is still owed.
		Virman.load(Virman.class, 5000L).payIt(fixture.app);
		ClientDetailsActivity details = open("100,00 kn");
		assertEquals(1, unpaid());
		Dialog before = ShadowDialog.getLatestDialog();
		// Row 1 is the unpaid 5001. Its long click must return false and open no dialog, which the
		// identity check below proves.
		assertFalse(list(details).getChildAt(1).performLongClick());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(list(details).getChildAt(0).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The paid row's menu offers revoking as its first item. Picking it and confirming sets
		// the Order status to S, restores the debt to 225,50 and the unpaid count to 2, and resets
		// the collected total to 0,00.
		assertEquals("Storniraj uplatu", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		confirm(true);
		Screen.waitFor(() -> "225,50 kn".equals(text(details, R.id.text_debt)));
		assertEquals(OrderStatus.S, order(5000).status);
		assertEquals(2, unpaid());
		assertEquals("0,00 kn", text(details, R.id.text_collect));
		assertServiceStarted();
	}

	@Test
	public void payingTwiceOrRevokingAVirmanFreshFromTheDatabaseCountsItOnce() {
		// Every call works on a fresh object from the database. Paying twice must still leave the
		// count at 1 (2 minus 1, not 0), and storno must bring it back to 2.
		Virman.load(Virman.class, 5000L).payIt(fixture.app);
		Virman.load(Virman.class, 5000L).payIt(fixture.app);
		assertEquals(1, unpaid());
		Virman.load(Virman.class, 5000L).storno(fixture.app);
		assertEquals(OrderStatus.S, order(5000).status);
		assertEquals(2, unpaid());
	}

	@Test
	public void withoutConfirmationPayAndRevokeRunAtOnce() throws Exception {
		// Both confirmation settings are off, so pay and revoke run without any dialog.
		fixture.prefs().edit().putBoolean("confirm_pay", false).putBoolean("confirm_revoke", false).commit();
		ClientDetailsActivity details = open("225,50 kn");
		list(details).getChildAt(0).findViewById(android.R.id.text1).performClick();
		list(details).getChildAt(1).findViewById(android.R.id.text1).performClick();
		// Selecting both rows sums 125,50 and 100,00 to 225,50.
		Screen.waitFor(() -> "225,50 kn".equals(text(details, R.id.text_suma)));
		((ViewGroup) details.findViewById(R.id.suma_panel)).getChildAt(2).performClick();
		// The debt reaches 0,00 and the unpaid count reaches 0 without any confirmation.
		Screen.waitFor(() -> "0,00 kn".equals(text(details, R.id.text_debt)));
		assertEquals(0, unpaid());
		assertServiceStarted();
		// The list is laid out again after its data changed, so its child rows exist for the long
		// click.
		list(details).layout(0, 0, 480, 2000);
		// Revoking row 1 reverts only 5001 to S, leaves 5000 at D and raises the debt back to
		// 100,00.
		assertTrue(list(details).getChildAt(1).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Screen.waitFor(() -> "100,00 kn".equals(text(details, R.id.text_debt)));
		assertEquals(OrderStatus.S, order(5001).status);
		assertEquals(OrderStatus.D, order(5000).status);
		assertEquals(1, unpaid());
	}
}
