/*
 * Robolectric tests of the data sync. A Fixture prepares the licence and the import files, and
 * fixture.sync() returns the HomeActivity. Each test then checks the toast, the title or the
 * screen text, and the rows read back through ActiveAndroid. JUnit builds a new instance for each
 * test, so each test gets a fresh Fixture, and tearDown stops it afterwards.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.activeandroid.query.Select;

import hr.pelsarix.model.Client;
import hr.pelsarix.model.Order;
import hr.pelsarix.model.Place;
import hr.pelsarix.model.Street;
import hr.pelsarix.model.Township;
import hr.pelsarix.model.Virman;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final Fixture fixture;

	public SyncTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	@Test
	public void syncImportsTheFilesAndUpdatesTheTitle() throws Exception {
		fixture.behindLicence().imports();
		HomeActivity home = fixture.sync();
		assertEquals(home.getString(R.string.sync_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("Marić Petar - Komunalac d.o.o. ", home.getTitle().toString());
		assertEquals(2, new Select().from(Township.class).execute().size());
		assertEquals(4, new Select().from(Virman.class).execute().size());
		// Client 1001's street and that street's place are model references, so these name checks
		// follow two loaded rows.
		Client ana = Client.load(Client.class, 1001);
		assertEquals("Ilica", ana.street.name);
		assertEquals("Zagreb", ana.street.place.name);
		// The amount is compared as text, so its toString formatting is part of what this checks.
		assertEquals("80,00 kn", new Select().from(Virman.class).where("Id = ?", 5002).<Virman>executeSingle().amount.toString());
		assertEquals("Općina Brdovec", Township.load(Township.class, 2).name);
	}

	@Test
	public void aMissingOrUnreadableFileEndsInTheErrorDialogAndADroppedRowStaysDropped() throws Exception {
		fixture.behindLicence().imports();
		fixture.sync().finish();
		ShadowToast.reset();
		fixture.write(fixture.importDir, "Mjesto.txt", "Id;Naziv;Opcina", "10;Zagreb;1");
		File streets = new File(fixture.importDir, "Ulica.txt");
		byte[] ulica = Files.readAllBytes(streets.toPath());
		// With Ulica.txt gone, the sync should end in the error dialog that names this file; its
		// bytes are kept so it can be restored below.
		streets.delete();
		HomeActivity home = fixture.sync();
		assertTrue(Screen.describe(home).contains("Ne mogu pronaći datoteku (Ulica.txt) na serveru."));

		Files.write(streets.toPath(), ulica);
		// This row has two values for three header columns, so the file can't be read.
		fixture.write(fixture.importDir, "Mjesto.txt", "Id;Naziv;Opcina", "10;Zagreb");
		home = fixture.sync();
		assertTrue(Screen.describe(home).contains("Ne mogu pročitati datoteku (Mjesto.txt) sa servera."));

		fixture.write(fixture.importDir, "Mjesto.txt", "Id;Naziv;Opcina", "10;Zagreb;1");
		fixture.sync();
		// The valid file lists only place 10, so place 20 is absent and one place remains.
		assertNull(Place.load(Place.class, 20));
		assertEquals(1, new Select().from(Place.class).execute().size());
	}

	@Test
	public void importReadsTheBooleanTextThatTheExportWrites() {
		Order order = new Order();
		order.rtBackuped = true;
		String[] columns = { "SifUpl", "rtBackup" };
		Order copy = new Order();
		// trim drops surrounding whitespace from the export, and the -1 limit keeps empty trailing
		// fields, so each column keeps its own value.
		copy.loadFromCSV(columns, new String(order.getBinaryContent(columns)).trim().split(";", -1));
		assertTrue(copy.rtBackuped);
	}

	@Test
	public void resyncSkipsUnchangedFilesDeletesInactiveRowsAndRecountsUnpaid() throws Exception {
		fixture.behindLicence().imports();
		fixture.sync().finish();
		// Township 1 is deleted locally, and its file is left unchanged, so the check below
		// expects the resync not to bring it back.
		Township.delete(Township.class, 1);
		fixture.write(fixture.importDir, "Mjesto.txt", "Id;Naziv;Opcina", "10;Zagreb;1");
		fixture.write(fixture.importDir, "Ulica.txt", "Id;Naziv;Mjesto", "100;Ilica;10");
		fixture.write(fixture.importDir, "Klijent.txt", "Id;Sifra;Prezime;Ime;Adresa;Kbr;KbrA;BrVirmana",
				"1000;501;Horvat;Ivan;100;10;;9", "1001;502;Kovač;Ana;100;9;a;5", "1002;503;Babić;Marko;100;2;;0",
				"1003;504;Perić;Eva;101;1;;1");
		new Select().from(Virman.class).where("Id = ?", 5000).<Virman>executeSingle().payIt(fixture.app);
		ShadowToast.reset();

		fixture.sync();

		assertNull(Township.load(Township.class, 1));
		assertEquals(1, new Select().from(Place.class).execute().size());
		assertEquals(1, new Select().from(Street.class).execute().size());
		// The file gives BrVirmana values of 9 and 5, yet each client expects 1, so the count is
		// not taken from that column.
		assertEquals(Long.valueOf(1), Client.load(Client.class, 1000).unpayiedCount);
		assertEquals(Long.valueOf(1), Client.load(Client.class, 1001).unpayiedCount);
	}
}
