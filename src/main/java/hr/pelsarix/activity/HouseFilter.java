/*
 * Filters the client list by house number.
 */
package hr.pelsarix.activity;

public enum HouseFilter {
	ALL, ODD, EVEN;

	public static HouseFilter fromCode(int choice) {
		HouseFilter houseFilter;

		switch (choice) {
		// Because default sits above case 0, any code other than 1 or 2 maps to ALL.
		default:
		case 0:
			houseFilter = HouseFilter.ALL;
			break;
		case 1:
			houseFilter = HouseFilter.ODD;
			break;
		case 2:
			houseFilter = HouseFilter.EVEN;
			break;
		}

		return houseFilter;
	}
}
