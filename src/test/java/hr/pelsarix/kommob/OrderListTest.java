/*
 * Exercises the paid-orders list end to end. The fixture prepares and syncs data on the home
 * screen, and three virmans are paid in two time groups. The button beside sync then opens
 * OrderListActivity. Each row's visible texts are read back, and the test checks the street
 * headers, the per-client sums, the newest-first order and what each kind of row does when
 * clicked. JUnit builds a new instance for every test method, so each test gets its own Fixture,
 * and tearDown stops it.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.query.Select;

import hr.pelsarix.activity.ClientDetailsActivity;
import hr.pelsarix.activity.OrderListActivity;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.Virman;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	private final Fixture fixture;

	public OrderListTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	private void pay(long id) {
		// Loads the virman by primary key and pays it through the application context.
		// executeSingle yields null when no row matches, so the id must exist in the imported
		// data.
		new Select().from(Virman.class).where("Id = ?", id).<Virman>executeSingle().payIt(fixture.app);
	}

	@Test
	public void ordersListPaidClientsWithSummedAmountsUnderStreetHeaders() throws Exception {
		fixture.behindLicence().imports();
		HomeActivity home = fixture.sync();
		pay(5003);
		// The short pause makes 5003's payment strictly older than those of 5000 and 5001. The
		// expected rows rely on this: the Ilica group comes before Vlaška.
		Thread.sleep(5);
		pay(5000);
		pay(5001);
		((ViewGroup) home.findViewById(R.id.button_sync).getParent()).getChildAt(1).performClick();
		// The click on the second child of the sync button's parent must have queued exactly this
		// activity start.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		ListView list = (ListView) orders.findViewById(android.R.id.list);
		// The list fills asynchronously. Four entries means two street headers plus one client row
		// under each.
		Screen.waitFor(() -> list.getCount() == 4);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// A null convertView makes the adapter inflate a fresh row. Its visible texts come
			// back one per line and are joined with '|', so "Horvat Ivan|225,50 kn" is the sum of
			// 125,50 and 100,00.
			Screen.texts(list.getAdapter().getView(i, null, list), sb);
			rows.add(sb.toString().trim().replace('\n', '|'));
		}
		// newest payments first; 5002 of Kovač Ana is unpaid and not listed
		assertEquals("[Ilica|Zagreb, Horvat Ivan|225,50 kn|Kbr. 10, Vlaška|Zagreb, Perić Eva|42,00 kn|Kbr. 1]",
				rows.toString());

		// Position 0 is a street header, so clicking it must start nothing. Position 1 is Horvat
		// Ivan's row, which must open his details with client 1000 in the extras.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(orders).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(ClientDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1000L, ((Client) intent.getParcelableExtra("EXTRA_CLIENT")).getId().longValue());
	}
}
