/*
 * Round-trips two models through an Android Parcel and checks that their fields survive. Each test
 * writes the model with writeParcelable, rewinds to position 0 and reads it back with the model's
 * class loader. For Virman the check goes deeper: the nested Client and its Street must come back
 * with it. The copy's client id field must also agree with the restored client.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import hr.pelsarix.model.Client;
import hr.pelsarix.model.Company;
import hr.pelsarix.model.Order;
import hr.pelsarix.model.Place;
import hr.pelsarix.model.Street;
import hr.pelsarix.model.Virman;
import hr.pelsarix.utils.Money;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models travel in Intent extras and fragment arguments as Parcels. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	@Test
	public void virmanKeepsItsOrderClientAndStreetThroughAParcel() {
		Place place = new Place();
		place.name = "Zagreb";
		Street street = new Street();
		street.setId(100L);
		street.name = "Ilica";
		street.place = place;
		Client client = new Client();
		client.setId(1000L);
		client.street = street;
		client.lastName = "Horvat";
		client.unpayiedCount = 2L;
		Virman virman = new Virman();
		virman.setId(5000L);
		// Money parses the Croatian format, with a dot for thousands and a comma for decimals, and
		// prints it back with " kn" as the copy's assertion shows.
		virman.amount = Money.valueOf("1.234,50");
		virman.PNB2 = "2024-01";
		virman.checked = true;
		virman.order = new Order();
		virman.setClient(client);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(virman, 0);
		// Rewinding is required because writing leaves the position at the end, and a read from
		// there would find no data.
		parcel.setDataPosition(0);
		Virman copy = parcel.readParcelable(Virman.class.getClassLoader());

		assertEquals(Long.valueOf(5000), copy.getId());
		assertEquals("1.234,50 kn", copy.amount.toString());
		assertEquals("2024-01", copy.PNB2);
		assertTrue(copy.checked);
		// The copy must report isPayed with checked set and an order attached, so that state has
		// to be carried through the parcel.
		assertTrue(copy.isPayed());
		// client holds the bare id as a Long, separate from the object that getClient returns.
		assertEquals(Long.valueOf(1000), copy.client);
		assertEquals("Horvat", copy.getClient().lastName);
		assertEquals(Long.valueOf(2), copy.getClient().unpayiedCount);
		assertEquals("Ilica", copy.getClient().street.name);
		assertEquals(Long.valueOf(100), copy.getClient().street.getId());
	}

	@Test
	public void companyKeepsItsFieldsThroughAParcel() {
		Company company = new Company();
		// 12345678901 is larger than Integer.MAX_VALUE (2147483647), so the id only survives if it
		// is written and read as a long.
		company.setId(12345678901L);
		company.title = "Komunalac d.o.o.";
		company.address = "Glavna 1";
		company.placeName = "Zagreb";
		company.ptt = "10000";

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(company, 0);
		parcel.setDataPosition(0);
		Company copy = parcel.readParcelable(Company.class.getClassLoader());

		assertEquals(Long.valueOf(12345678901L), copy.getId());
		assertEquals("Komunalac d.o.o.", copy.title);
		// getAdresa joins address, place name and postal code with ", ".
		assertEquals("Glavna 1, Zagreb, 10000", copy.getAdresa());
	}
}
