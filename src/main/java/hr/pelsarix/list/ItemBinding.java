package hr.pelsarix.list;

import android.content.Context;
import android.view.View;

/**
 * One row of an {@link ItemAdapter}: it draws itself into a new or recycled view of its own kind.
 */
public interface ItemBinding {

	View getView(Context ctx, View row);
}
