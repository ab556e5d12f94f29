package hr.pelsarix.list;

import android.content.Context;
import android.view.View;

import hr.pelsarix.model.ModelExt;

/**
 * A row bound to one model item, which the search filter can test.
 */
public abstract class FilterableAdapter<T extends ModelExt> implements ItemBinding {

	public T item;

	@SuppressWarnings("unchecked")
	public void setItem(ModelExt item) {
		this.item = (T) item;
	}

	public final void bind(ModelExt item) {
		setItem(item);
	}

	@Override
	public abstract View getView(Context ctx, View row);

	public abstract boolean matches(CharSequence constraint);

	/**
	 * False keeps the row whatever the filter text.
	 */
	public abstract boolean isFilterable();
}
