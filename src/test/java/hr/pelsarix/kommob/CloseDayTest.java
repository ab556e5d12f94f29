/*
 * Runs the close-day screen on the fixture's synced data after two virmans are paid and the
 * payment of a third is revoked. The success test saves through the menu, checks the payment file
 * and status file written to the export folder, and checks that the paid virmans and all orders
 * are deleted. The failure test blocks the save by dropping the network, then by removing or
 * blocking the export folder. It checks that nothing is deleted and that the retry reuses the
 * stored timestamp.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.activeandroid.query.Select;

import hr.pelsarix.activity.CloseDayActivity;
import hr.pelsarix.model.Order;
import hr.pelsarix.model.Virman;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloseDayTest {
	private final Fixture fixture;

	public CloseDayTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	/** Syncs the fixture's data, pays 5000 and 5003, pays and revokes 5002, opens the close-day screen. */
	private CloseDayActivity closeDayWithPayments() throws Exception {
		fixture.behindLicence().imports();
		HomeActivity home = fixture.sync();
		ShadowToast.reset();
		// Each of the three virmans is paid through payIt. 5002 is then revoked by storno, so only
		// 5000 and 5003 stay paid: 125,50 plus 42,00 gives the 167,50 total.
		for (long id : new long[] { 5000, 5003, 5002 })
			virman(id).payIt(fixture.app);
		Virman revoked = virman(5002);
		revoked.loadOrder();
		revoked.storno(fixture.app);
		((ViewGroup) home.findViewById(R.id.button_sync).getParent()).getChildAt(3).performClick();
		return open(shadowOf(home).getNextStartedActivity());
	}

	private CloseDayActivity open(Intent intent) throws Exception {
		assertEquals(CloseDayActivity.class.getName(), intent.getComponent().getClassName());
		CloseDayActivity screen = Robolectric.buildActivity(CloseDayActivity.class, intent).setup().get();
		// The summary is filled in after the activity is built, so the test waits until the
		// description contains its total line before reading it.
		Screen.waitFor(() -> Screen.describe(screen).contains("Ukupno"));
		return screen;
	}

	private static Virman virman(long id) {
		return new Select().from(Virman.class).where("Id = ?", id).executeSingle();
	}

	@Test
	public void closeDayExportsPaidOrdersAndDeletesThem() throws Exception {
		CloseDayActivity screen = closeDayWithPayments();
		String report = Screen.describe(screen);
		assertTrue(report, report.contains("Uplate do\n"));
		// The count is two, not three, because the revoked 5002 is not counted.
		assertTrue(report, report.contains("Broj uplata: 2\nPrva uplata: "));
		assertTrue(report, report.contains("Ukupno: 167,50 kn"));

		shadowOf(screen).clickMenuItem(R.id.action_save);
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(screen.getString(R.string.save_confirm), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		String[] files = fixture.exportDir.list();
		Arrays.sort(files);
		assertEquals(2, files.length);
		// The payment file name carries user id 7 and a timestamp of digits and separators; the
		// status file has the same stem, with "status" in place of "Uplatnica" and ".ok" in place
		// of ".txt".
		assertTrue(files[0], files[0].matches("Uplatnica_7_\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3}\\.txt"));
		assertEquals(files[0].replace("Uplatnica", "status").replace(".txt", ".ok"), files[1]);
		// Each exported row holds a number, user id 7, the virman id, a date and a time, and ends
		// in CRLF; the two rows come in the order 5000, then 5003.
		String row = "\\d+;7;%d;\\d\\d\\.\\d\\d\\.\\d{4};\\d\\d:\\d\\d:\\d\\d\r\n";
		String content = Fixture.read(new File(fixture.exportDir, files[0]));
		assertTrue(content, content.matches("SifUpl;Blagajna;Virman;Datum;Vrijeme\r\n" + String.format(row + row, 5000, 5003)));
		assertEquals("OK", Fixture.read(new File(fixture.exportDir, files[1])));

		// paid virmans and every order are gone; the revoked virman stays
		assertEquals(Arrays.asList(5001L, 5002L), Arrays.asList(new Select().from(Virman.class).orderBy("Id").<Virman>execute()
				.stream().map(Virman::getId).toArray()));
		assertEquals(0, new Select().from(Order.class).execute().size());
		// A successful close stores its time and drops the saved export timestamp, so the next
		// close gets a new file name.
		assertTrue(fixture.prefs().contains("PREFS_LAST_DAY_CLOSE"));
		assertFalse(fixture.prefs().contains("EXTRA_SAVE_TIMESTAMP"));

		// Reopening the screen shows the other heading with a payment count of zero and a zero
		// total.
		report = Screen.describe(open(new Intent(fixture.app, CloseDayActivity.class)));
		assertTrue(report, report.contains("Uplate od zadnjeg zaključka\n"));
		assertTrue(report, report.contains("Broj uplata: 0\nUkupno: 0,00 kn"));
	}

	@Test
	public void closeDayOfflineOrWithoutExportFolderShowsErrorAndKeepsOrders() throws Exception {
		CloseDayActivity screen = closeDayWithPayments();
		// Turns off the save confirmation, so each menu tap saves at once without a dialog.
		fixture.prefs().edit().putBoolean("confirm_save", false).commit();
		ConnectivityManager cm = (ConnectivityManager) fixture.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is what isOnline reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(screen).clickMenuItem(R.id.action_save);
		assertEquals("Trenutno nema veze prema Internetu.", Screen.errorMessage(screen));

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the export folder gone, writing the payment file fails with the file-writing error.
		assertTrue(fixture.exportDir.delete());
		shadowOf(screen).clickMenuItem(R.id.action_save);
		assertEquals("Došlo je do pogreške prilikom zapisivanja datoteke Uplatnica. Pokušajte ponovno!", Screen.errorMessage(screen));

		assertFalse(screen.isFinishing());
		// All four virmans and three orders remain, and no close time is stored, so the failed
		// saves deleted nothing.
		assertEquals(4, new Select().from(Virman.class).execute().size());
		assertEquals(3, new Select().from(Order.class).execute().size());
		assertFalse(fixture.prefs().contains("PREFS_LAST_DAY_CLOSE"));

		// the retry reuses the failed run's file names; a run whose upload fails writes no status file
		String timestamp = fixture.prefs().getString("EXTRA_SAVE_TIMESTAMP", null);
		assertTrue(fixture.exportDir.mkdirs());
		// A directory with the payment file's name at the stored timestamp blocks the write,
		// because the retry reuses that timestamp; after this failed upload no status file may
		// exist.
		File blocked = new File(fixture.exportDir, "Uplatnica_7_" + timestamp + ".txt");
		assertTrue(blocked.mkdir());
		shadowOf(screen).clickMenuItem(R.id.action_save);
		assertEquals("Došlo je do pogreške prilikom zapisivanja datoteke Uplatnica. Pokušajte ponovno!", Screen.errorMessage(screen));
		assertFalse(new File(fixture.exportDir, "status_7_" + timestamp + ".ok").exists());
		assertTrue(blocked.delete());
		shadowOf(screen).clickMenuItem(R.id.action_save);
		// Once the blocker is deleted, the retry succeeds and writes the status file under the
		// same timestamp.
		Screen.waitFor(() -> screen.isFinishing());
		assertTrue(new File(fixture.exportDir, "status_7_" + timestamp + ".ok").exists());
	}
}
