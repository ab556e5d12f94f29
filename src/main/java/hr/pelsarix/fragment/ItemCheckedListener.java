/*
 * Notified when a list item's model is checked or unchecked.
 */
package hr.pelsarix.fragment;

import hr.pelsarix.model.ModelExt;

public interface ItemCheckedListener {

	public void onItemChecked(ModelExt item, boolean checked);
}
