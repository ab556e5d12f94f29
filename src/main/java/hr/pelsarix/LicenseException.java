package hr.pelsarix;

/**
 * Thrown when the company's licence or the user's access cannot be confirmed.
 */
public final class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}
