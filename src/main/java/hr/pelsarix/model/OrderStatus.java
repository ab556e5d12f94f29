package hr.pelsarix.model;

/**
 * Statusi naloga (narudžbe)
 */
public enum OrderStatus {
	// paid
	D,
	/**
	 * Values are stored by name, so renaming a constant breaks rows already saved.
	 */
	N,
	// cancelled (storno)
	S;
}
