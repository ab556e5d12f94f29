/*
 * Uploads saved orders to a Google Drive export folder as semicolon-separated text files and marks
 * each uploaded row with rtBackup = 1. onHandleIntent backs up either the order passed in
 * EXTRA_ORDER or, when none is given or it is already backed up, every order with rtBackup = 0.
 * While rows remain, it schedules a repeating RT_CHECK broadcast. Once none remain, it disables
 * RTConnectionReceiver, and on the all-orders path it also cancels the alarm. When offline, it
 * only enables RTConnectionReceiver.
 */
package hr.pelsarix.kommob;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.activeandroid.query.Count;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;

import hr.pelsarix.drivesync.DriveHelper;
import hr.pelsarix.model.BillCollector;
import hr.pelsarix.model.Order;
import hr.pelsarix.utils.ByteArrays;
import hr.pelsarix.utils.ConversionException;
import hr.pelsarix.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("DefaultLocale")
public class RealtimeService extends IntentService {

	public RealtimeService() {
		super("RealtimeService");
	}

	/**
	 * Each call builds a PendingIntent equivalent to the one cancelled in onHandleIntent, with the
	 * same action and request code 0, so that cancel reaches it. Inexact repeating lets the system
	 * shift the 30 s timing.
	 */
	private void scheduleRetry() {
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		// repeat every 30s
		int interval = 30000;
		Intent checkServiceIntent = new Intent(
				"hr.pelsarix.kommob.intent.action.RT_CHECK");

		PendingIntent alarmIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, checkServiceIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar cal = Calendar.getInstance();
		// first run in 30 seconds
		cal.add(Calendar.SECOND, 30);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), interval, alarmIntent);
	}

	@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
	private void backupOrder(Order order, String authorCode, String exportFolderId) {

		StringBuilder builder = new StringBuilder();

		builder.append(Order.COLUMNS_RT[0]);
		for (int i = 1; i < Order.COLUMNS_RT.length; i++) {
			builder.append(';');
			builder.append(Order.COLUMNS_RT[i]);
		}
		builder.append('\r');
		builder.append('\n');

		byte[] headerByte = null;
		try {
			headerByte = builder.toString().getBytes("cp1250");
		} catch (UnsupportedEncodingException e) {
			headerByte = builder.toString().getBytes();
		}

		byte[] contentByte = ByteArrays.concat(headerByte, order.getBinaryContent(Order.COLUMNS_RT));

		// The name comes only from the author code and the saved time to the millisecond, so a
		// retry of the same order maps to the same file and overwrites it rather than adding
		// another.
		String timestamp = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.SSS")
					.format(order.savedTime);

		String filename = String.format("Uplatnica_%s_%s.txt", authorCode,
				timestamp);
		File realtimeFile = null;
		try {
			Context ctx = getApplicationContext();

			// The Drive clients are static fields in DriveHelper, and they are set up here from
			// the stored account name if no other code has done so yet.
			if (DriveHelper.credential == null || DriveHelper.driveService == null) {
				String googleAccName = PreferenceManager
						.getDefaultSharedPreferences(ctx).getString(
								"google_acc_name", null);
				DriveHelper.initDrive(ctx, googleAccName);
			}

			realtimeFile = DriveHelper.findFile(exportFolderId, filename);

			// An existing file with this name is updated in place. Otherwise a new file is
			// created.
			if (realtimeFile != null) {
				String fileId = realtimeFile.getId();
				DriveHelper.driveService
						.files()
						.update(fileId, realtimeFile,
								new ByteArrayContent(
										"text/plain",
										contentByte)).execute();
			} else {
				DriveHelper.createFile(exportFolderId, filename, contentByte);
			}
			
			// The row is marked only after the upload call returns. Matching savedTime as well
			// means a row whose savedTime has changed since this copy was taken stays at 0 and is
			// sent again.
			new Update(Order.class).set("rtBackup = 1").where("Id = ? and savedTime = ?",
					order.getId(), order.savedTime).execute();

		} catch (UserRecoverableAuthIOException e) {
			// On any of these failures the row keeps rtBackup = 0, so the pending count in
			// onHandleIntent sees it and schedules a retry.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context ctx = getApplicationContext();
		if (!NetworkUtils.isOnline(ctx)) {

			// no network, wait for the connection receiver
			ComponentName receiver = new ComponentName(ctx,
					RTConnectionReceiver.class);
			PackageManager pm = ctx.getPackageManager();

			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			// The extra is absent when the service is started by either receiver, which sends the
			// flow to the all-orders branch.
			Order order = (Order) intent
					.getParcelableExtra("EXTRA_ORDER");
			
			// stopRetry is set only on the all-orders path, so only that path cancels the alarm
			// below.
			boolean stopRetry = false;

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			String exportFolderId = pref.getString(
					"EXTRA_REALTIME_EXPORT_FOLDER_ID", null);

			String authorCode = BillCollector.getId(ctx);
			if (exportFolderId != null && authorCode != null) {
				
				if (order != null && !order.rtBackuped) {
					backupOrder(order, authorCode, exportFolderId);
				} else {
					//backup all orders that have rtBackup field set to 0
					List<Order> orders = new Select().all().from(Order.class)
							.where("rtBackup = 0").execute();

					if (orders != null) {
						for (Order o : orders) {
							backupOrder(o, authorCode, exportFolderId);
						}
					}
					stopRetry = true;
				}

				// check if there are some orders left to backup
				long rtBackupCount = new Count().from(Order.class)
						.where("rtBackup = 0").count();
				// Failed uploads and orders saved in the meantime both keep this count above zero.
				if (rtBackupCount > 0) {
					scheduleRetry();

				} else {
					if(stopRetry) {
						AlarmManager alarmManager = (AlarmManager) getApplicationContext()
								.getSystemService(ALARM_SERVICE);
						Intent checkServiceIntent = new Intent(
								"hr.pelsarix.kommob.intent.action.RT_CHECK");

						PendingIntent alarmIntent = PendingIntent.getBroadcast(
								getApplicationContext(), 0, checkServiceIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						// Cancel matches by an equivalent intent, so this newly built
						// PendingIntent stops the alarm set by scheduleRetry.
						alarmManager.cancel(alarmIntent);
					}
					// nothing left to back up, stop network monitor
					ComponentName receiver = new ComponentName(ctx,
							RTConnectionReceiver.class);
					PackageManager pm = ctx.getPackageManager();

					pm.setComponentEnabledSetting(receiver,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				}
			} else {
				// no export folder or bill collector set, retry later
				// while orders are still pending
				
				long rtBackupCount = new Count().from(Order.class)
						.where("rtBackup = 0").count();
				// Without a folder or author code nothing is uploaded. The alarm keeps firing
				// while any order is pending, and RTConnectionReceiver is left as it is.
				if (rtBackupCount > 0) {
					scheduleRetry();
				}
			}
		}
	}
}
