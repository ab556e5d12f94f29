package hr.pelsarix.kommob;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import drive.DriveServer;

import hr.pelsarix.drivesync.DriveHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A company's Drive tree (Import, Export, RealTime) served by the Drive stand-in, the app's Drive
 * setting pointed at it, and the import files of a small town.
 */
public final class Fixture {
	public static final String ACCOUNT = "inkasator@example.com";
	public static final String OIB = "12345678901";

	public final Application app = RuntimeEnvironment.getApplication();
	public final File root;
	public final File importDir;
	public final File exportDir;
	public final File realtimeDir;
	private final DriveServer drive;

	public Fixture() throws IOException {
		root = Files.createTempDirectory("drive").toFile();
		importDir = new File(root, OIB + "/Import");
		exportDir = new File(root, OIB + "/Export");
		realtimeDir = new File(root, OIB + "/RealTime");
		importDir.mkdirs();
		exportDir.mkdirs();
		realtimeDir.mkdirs();
		drive = new DriveServer(root);
		// a fresh process: Drive is not set up yet
		DriveHelper.driveService = null;
		DriveHelper.credential = null;
		prefs().edit().putString("drive_root_url", drive.start()).commit();
	}

	public SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** What a passed licence check would have saved, and the Google account on the device. */
	public Fixture behindLicence() {
		prefs().edit().putString("company_id", OIB).putString("google_acc_name", ACCOUNT)
				.putString("EXTRA_USER_IMPORT_FOLDER_ID", DriveServer.idOf(root, importDir))
				.putString("EXTRA_USER_EXPORT_FOLDER_ID", DriveServer.idOf(root, exportDir))
				.putString("EXTRA_REALTIME_EXPORT_FOLDER_ID", DriveServer.idOf(root, realtimeDir))
				.putString("user_id", "7").commit();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		return this;
	}

	/** Writes a file as the company does: cp1250, CRLF line ends. */
	public void write(File dir, String name, String... lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line : lines)
			sb.append(line).append("\r\n");
		Files.write(new File(dir, name).toPath(), sb.toString().getBytes(Charset.forName("CP1250")));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("CP1250"));
	}

	/** Two townships, three streets, four clients, two collectors and four unpaid virmans. */
	public Fixture imports() throws IOException {
		write(importDir, "MojaFirma.txt", "Id;naziv;adresa;mjesto;ptt", OIB + ";Komunalac d.o.o.;Glavna 1;Zagreb;10000");
		write(importDir, "Opcina.txt", "Id;Naziv", "1;Grad Zagreb", "2;Općina Brdovec");
		write(importDir, "Mjesto.txt", "Id;Naziv;Opcina", "10;Zagreb;1", "20;Brdovec;2");
		write(importDir, "Ulica.txt", "Id;Naziv;Mjesto", "100;Ilica;10", "101;Vlaška;10", "200;Trg;20");
		write(importDir, "Klijent.txt", "Id;Sifra;Prezime;Ime;Adresa;Kbr;KbrA;BrVirmana",
				"1000;501;Horvat;Ivan;100;10;;2", "1001;502;Kovač;Ana;100;9;a;1", "1002;503;Babić;Marko;100;2;;0",
				"1003;504;Perić;Eva;101;1;;1");
		write(importDir, "Inkasator.txt", "Id;PrezimeIme;Inkasator", "7;Marić Petar;tajna", "8;Jurić Luka;lozinka");
		write(importDir, "Virman.txt", "Id;Klijent;Iznos;PNB2", "5000;1000;125,50;2024-01", "5001;1000;100,00;2024-02",
				"5002;1001;80,00;2024-01", "5003;1003;42,00;2024-01");
		return this;
	}

	/** The home screen's sync, confirmed, run to its end (a toast, or the error dialog). */
	public HomeActivity sync() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screen.waitFor(() -> home.findViewById(R.id.button_sync).isEnabled());
		home.findViewById(R.id.button_sync).performClick();
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SyncJob") == null
				&& (ShadowToast.getTextOfLatestToast() != null || home.getSupportFragmentManager().findFragmentByTag("MessageFragment") != null));
		return home;
	}

	public void stop() {
		drive.stop();
	}
}
