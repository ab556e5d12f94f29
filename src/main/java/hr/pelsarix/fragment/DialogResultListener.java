/*
 * Receives a dialog's button choice together with the tag the dialog was created with.
 */
package hr.pelsarix.fragment;

public interface DialogResultListener {
	public void onResult(String tag, int buttonType);
}
