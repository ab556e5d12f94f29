package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.activeandroid.query.Select;

import hr.pelsarix.model.Client;
import hr.pelsarix.model.Place;
import hr.pelsarix.model.Township;
import hr.pelsarix.model.Virman;

import java.io.File;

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
		Client ana = Client.load(Client.class, 1001);
		assertEquals("Ilica", ana.street.name);
		assertEquals("Zagreb", ana.street.place.name);
		assertEquals("80,00 kn", new Select().from(Virman.class).where("Id = ?", 5002).<Virman>executeSingle().amount.toString());
		assertEquals("Općina Brdovec", Township.load(Township.class, 2).name);
	}

	@Test
	public void aMissingFileEndsInTheErrorDialog() throws Exception {
		fixture.behindLicence().imports();
		new File(fixture.importDir, "Ulica.txt").delete();
		HomeActivity home = fixture.sync();
		assertTrue(Screen.describe(home).contains("Ne mogu pronaći datoteku (Ulica.txt) na serveru."));
	}

	@Test
	public void resyncSkipsUnchangedFilesDeletesInactiveRowsAndRecountsUnpaid() throws Exception {
		fixture.behindLicence().imports();
		fixture.sync().finish();
		Township.delete(Township.class, 1);
		fixture.write(fixture.importDir, "Mjesto.txt", "Id;Naziv;Opcina", "10;Zagreb;1");
		fixture.write(fixture.importDir, "Klijent.txt", "Id;Sifra;Prezime;Ime;Adresa;Kbr;KbrA;BrVirmana",
				"1000;501;Horvat;Ivan;100;10;;9", "1001;502;Kovač;Ana;100;9;a;1", "1002;503;Babić;Marko;100;2;;0",
				"1003;504;Perić;Eva;101;1;;1");
		new Select().from(Virman.class).where("Id = ?", 5000).<Virman>executeSingle().payIt(fixture.app);
		ShadowToast.reset();

		fixture.sync();

		assertNull(Township.load(Township.class, 1));
		assertEquals(1, new Select().from(Place.class).execute().size());
		assertEquals(Long.valueOf(1), Client.load(Client.class, 1000).unpayiedCount);
	}
}
