/*
 * Drives the browsing screens through Robolectric over the fixture's imported town. The home
 * screen's first entry opens the township list, each tap opens the next list, and the building
 * screen lists clients. Each step builds the activity from the intent the previous one fired, so
 * every step depends on the click before it. Waiting on the adapter's row count lets the loaders
 * finish before rows are read.
 */
package hr.pelsarix.kommob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hr.pelsarix.activity.BuildingActivity;
import hr.pelsarix.activity.ClientDetailsActivity;
import hr.pelsarix.fragment.BaseListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private final Fixture fixture;

	public BrowseTest() throws Exception {
		fixture = new Fixture();
	}

	@After
	public void tearDown() {
		fixture.stop();
	}

	/** Imports the fixture by the home sync, then taps "townships" and walks to Grad Zagreb / Zagreb / Ilica. */
	private BuildingActivity building() throws Exception {
		fixture.behindLicence().imports();
		HomeActivity home = fixture.sync();
		((ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		Activity a = next(home);
		assertEquals(Arrays.asList("Grad Zagreb", "Općina Brdovec"), rows(a, 2));
		a = next(click(a, 0));
		assertEquals("Grad Zagreb", a.getTitle().toString());
		a = next(click(a, 0));
		assertEquals("Zagreb", a.getTitle().toString());
		assertEquals(Arrays.asList("Ilica", "Vlaška"), rows(a, 2));
		return (BuildingActivity) next(click(a, 0));
	}

	/**
	 * Takes the last intent the given activity started and builds that activity through setup; it
	 * throws when no activity was started.
	 */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	private static ListView list(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		// Lays the list out at 480 by 2000 pixels so that its rows exist as child views that can
		// be read and clicked.
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** Waits until the list shows n rows and gives their first texts. */
	private static List<String> rows(Activity a, int n) throws Exception {
		Screen.waitFor(() -> list(a).getAdapter().getCount() == n);
		ListView list = list(a);
		List<String> texts = new ArrayList<>();
		// Reads child views, not adapter items, so only rows that fit the laid-out height are
		// returned.
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(text(list, i).getText().toString());
		return texts;
	}

	private static TextView text(ListView list, int i) {
		// A simple row is itself a TextView; any other row is searched for text1.
		return list.getChildAt(i) instanceof TextView ? (TextView) list.getChildAt(i)
				: (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
	}

	private static Activity click(Activity a, int position) throws Exception {
		Screen.waitFor(() -> list(a).getAdapter().getCount() > position);
		ListView list = list(a);
		// Passes the row's view, position and adapter id, which is what the list's item click
		// listener receives on a real tap.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		return a;
	}

	@Test
	public void browsesToTheClientSortedByHouseNumberWithDebtorsInRed() throws Exception {
		BuildingActivity building = building();
		// The order follows the house numbers 2, 9a and 10 of the three clients on this street.
		assertEquals(Arrays.asList("Babić Marko", "Kovač Ana", "Horvat Ivan"), rows(building, 3));
		ListView list = list(building);
		// In the fixture, two of these clients have unpaid virmans and are drawn red; the client
		// with no virman is not.
		assertEquals(Arrays.asList(false, true, true), Arrays.asList(text(list, 0).getCurrentTextColor() == Color.RED,
				text(list, 1).getCurrentTextColor() == Color.RED, text(list, 2).getCurrentTextColor() == Color.RED));
		Activity details = next(click(building, 1));
		assertEquals(ClientDetailsActivity.class, details.getClass());
		assertEquals("Kovač Ana", details.getTitle().toString());
	}

	@Test
	public void navigationShowsAllOddOrEvenHouses() throws Exception {
		BuildingActivity building = building();
		rows(building, 3);
		// Item 1 keeps the odd house number (9a), item 2 the even ones (2 and 10), and item 0
		// shows all three.
		building.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals(Arrays.asList("Kovač Ana"), rows(building, 1));
		building.getSupportActionBar().setSelectedNavigationItem(2);
		assertEquals(Arrays.asList("Babić Marko", "Horvat Ivan"), rows(building, 2));
		building.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals(3, rows(building, 3).size());
	}

	@Test
	public void searchFiltersRowsByNameOrHouseNumber() throws Exception {
		BuildingActivity building = building();
		rows(building, 3);
		BaseListFragment<?> frag = (BaseListFragment<?>) building.getSupportFragmentManager().findFragmentByTag(BuildingActivity.TAG);
		// Name matching ignores case; "10" matches only house number 10, "xyz" matches nothing and
		// empties the list, and empty text brings back all three rows.
		frag.onQueryTextChange("KOV");
		assertEquals(Arrays.asList("Kovač Ana"), rows(building, 1));
		frag.onQueryTextChange("10");
		assertEquals(Arrays.asList("Horvat Ivan"), rows(building, 1));
		frag.onQueryTextChange("xyz");
		rows(building, 0);
		frag.onQueryTextChange("");
		assertEquals(3, rows(building, 3).size());
	}
}
