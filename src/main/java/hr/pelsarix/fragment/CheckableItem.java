/*
 * A checkable list item that can be given a listener to report changes in its checked state.
 */
package hr.pelsarix.fragment;

import android.widget.Checkable;

public interface CheckableItem extends Checkable {

	public void setCheckListener(ItemCheckedListener listener);
}
