/*
 * Tests the service that copies pending orders into the real-time folder. Each test saves Order
 * rows directly, runs the service the way Android starts it, and then checks three things. These
 * are the files written, the count of rows whose rtBackup is still 0, and the retry alarm together
 * with the connection receiver's enabled state. The three tests cover a successful write, a failed
 * write that schedules a repeating retry alarm, and an offline start that enables the receiver and
 * waits for the network.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.activeandroid.query.Count;

import hr.pelsarix.model.Order;
import hr.pelsarix.model.OrderStatus;
import hr.pelsarix.utils.DBDate;
import hr.pelsarix.utils.DBTime;
import hr.pelsarix.utils.Money;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {
	/**
	 * The broadcast action the retry alarm's PendingIntent must carry.
	 */
	private static final String RT_CHECK = "hr.pelsarix.kommob.intent.action.RT_CHECK";
	private final Fixture fixture;

	public RealtimeTest() throws Exception {
		fixture = new Fixture();
	}

	@Before
	public void setUp() {
		fixture.behindLicence();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	/** An order of client 1000 saved at the given local time (yyyy.MM.dd-HH.mm.ss.SSS). */
	private static Order order(long virman, String amount, String saved, OrderStatus status) throws Exception {
		Order o = new Order();
		o.virman = virman;
		o.billCollector = "7";
		o.billingDate = DBDate.valueOf("05.03.2024");
		o.billingTime = DBTime.valueOf("10:15:30");
		o.amount = Money.valueOf(amount);
		o.client = 1000L;
		o.savedTime = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.SSS").parse(saved).getTime();
		o.status = status;
		o.save();
		return o;
	}

	private static long pending() {
		// Counts rows whose rtBackup column is still 0. The tests expect a row to drop out of this
		// count once its file is written.
		return new Count().from(Order.class).where("rtBackup = 0").count();
	}

	/** Starts the service as Android does; onHandleIntent runs on the service's own thread. */
	private void runService() throws Exception {
		RealtimeService service = Robolectric.buildService(RealtimeService.class,
				new Intent(fixture.app, RealtimeService.class)).create().startCommand(0, 1).get();
		// If the service never stops itself, waitFor gives up after its 500 polls with an
		// AssertionError.
		Screen.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) fixture.app.getSystemService(Context.ALARM_SERVICE));
	}

	private int receiverState() {
		// DEFAULT means no override has been set, so the manifest value applies.
		return fixture.app.getPackageManager().getComponentEnabledSetting(new ComponentName(fixture.app, RTConnectionReceiver.class));
	}

	private void assertServiceStarted() {
		// Idling first lets a start that was posted to the main looper be recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RealtimeService.class.getName(), shadowOf(fixture.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void onlineEachPendingOrderIsWrittenToTheRealTimeFolder() throws Exception {
		Order paid = order(5000, "125,50", "2024.03.05-10.15.30.123", OrderStatus.D);
		Order revoked = order(5002, "80,00", "2024.03.05-10.15.31.004", OrderStatus.S);
		Order done = order(5003, "42,00", "2024.03.05-09.00.00.000", OrderStatus.D);
		// Marking this order as already backed up must keep it out of the output, so only two
		// files are expected.
		done.rtBackuped = true;
		done.save();
		// A stale file with the paid order's name must be overwritten, as the content check below
		// shows.
		fixture.write(fixture.realtimeDir, "Uplatnica_7_2024.03.05-10.15.30.123.txt", "stale");
		runService();
		String[] files = fixture.realtimeDir.list();
		// Sorting by name puts .30.123 before .31.004, so files[0] is the paid order and files[1]
		// the revoked one.
		Arrays.sort(files);
		assertEquals("[Uplatnica_7_2024.03.05-10.15.30.123.txt, Uplatnica_7_2024.03.05-10.15.31.004.txt]", Arrays.toString(files));
		String header = "SifUpl;Blagajna;Virman;Datum;Vrijeme;Status\r\n";
		// Each file has a CRLF header and one line: the order id, collector, virman, date, time
		// and status.
		assertEquals(header + paid.getId() + ";7;5000;05.03.2024;10:15:30;D\r\n",
				Fixture.read(new File(fixture.realtimeDir, files[0])));
		assertEquals(header + revoked.getId() + ";7;5002;05.03.2024;10:15:30;S\r\n",
				Fixture.read(new File(fixture.realtimeDir, files[1])));
		// After a full success nothing is pending, no alarm remains and the receiver is disabled.
		assertEquals(0, pending());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
	}

	@Test
	public void aFailedUploadSchedulesTheRetryAlarmUntilAllIsBackedUp() throws Exception {
		order(5000, "125,50", "2024.03.05-10.15.30.123", OrderStatus.D);
		// Without the folder the write fails, so the order stays pending.
		fixture.realtimeDir.delete();
		runService();
		assertEquals(1, pending());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The retry repeats every 30000 ms and first fires about 30 s from now, within a 5 s
		// tolerance.
		assertEquals(30000, alarm.interval);
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 30000) < 5000);
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		assertEquals(RT_CHECK, shadowOf(alarm.operation).getSavedIntent().getAction());
		// Firing the alarm delivers the RT_CHECK broadcast, which must start the service again.
		alarms().fireAlarm(alarm);
		assertServiceStarted();
		fixture.realtimeDir.mkdirs();
		runService();
		// With the folder recreated, the second run writes one file and cancels the alarm.
		assertEquals(0, pending());
		assertEquals(1, fixture.realtimeDir.list().length);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void offlineTheConnectionReceiverWaitsForTheNetwork() throws Exception {
		ComponentName receiver = new ComponentName(fixture.app, RTConnectionReceiver.class);
		// The receiver is declared disabled in the manifest and has no runtime override yet.
		assertFalse(fixture.app.getPackageManager().getReceiverInfo(receiver, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, receiverState());
		order(5000, "125,50", "2024.03.05-10.15.30.123", OrderStatus.D);
		// Reports a disconnected Wi-Fi network as the active one.
		shadowOf((ConnectivityManager) fixture.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		runService();
		// Offline, the service enables the receiver, writes nothing and schedules no alarm.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		assertEquals(1, pending());
		assertEquals(0, fixture.realtimeDir.list().length);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// A connectivity broadcast must now reach the enabled receiver and start the service.
		fixture.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertServiceStarted();
	}
}
