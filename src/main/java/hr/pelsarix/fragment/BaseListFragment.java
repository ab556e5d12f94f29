/*
 * Base for list screens that run a query built by the subclass on a loader thread and wrap each
 * returned model in an instance of the fragment's type argument. The items are shown through a
 * filterable adapter, and the search action filters that adapter as the text changes. The loader
 * watches the model's content URI and reloads when it changes. The lifecycle callbacks decide when
 * the loader is destroyed and recreated, so with retainLoader set the list is fetched again on
 * each resume.
 */
package hr.pelsarix.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.From;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.list.ItemAdapter;
import hr.pelsarix.list.ItemBinding;
import hr.pelsarix.list.ModelListAdapter;
import hr.pelsarix.kommob.R;
import hr.pelsarix.loader.CachedResultLoader;
import hr.pelsarix.model.ModelExt;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists loads provided items from provided From query on background thread and
 * displays them in {@link ItemAdapter}.
 */
public abstract class BaseListFragment<T extends FilterableAdapter<? extends ModelExt>> extends SherlockListFragment
		implements LoaderCallbacks, OnQueryTextListener, ItemCheckedListener {

	/**
	 * Shared by all instances: each new fragment takes the next value, starting at 0xFFFF, as its
	 * default loaderId.
	 */
	private static int requestCodeCounter = 0xFFFF;

	Class<T> itemClass;
	Class<? extends Model> modelClass;

	/**
	 * By default no. yes- Fetches Query values using {@link From#executeUnion()}
	 */
	protected boolean unionQuery = false;
	/**
	 * When true, onItemsLoaded receives the raw models, and it runs on the loader's background
	 * thread.
	 */
	protected boolean notifyOnLoad = false;

	/**
	 * When true, the loader is destroyed in onPause and rebuilt in onResume, which gives a fresh
	 * load each time; when false, it is destroyed only in onStop.
	 */
	protected boolean retainLoader = true;

	/**
	 * override to get custom loaderId
	 */
	protected int loaderId = requestCodeCounter++;

	protected ModelListAdapter<T> adapter;
	private SearchView searchView;
	private MenuItem searchMenuItem;

	public BaseListFragment() {
		// T is read from the generic superclass of the concrete subclass, and the model class from
		// T's own generic superclass. Both must be directly parameterized, or the cast to
		// ParameterizedType throws during construction.
		this.itemClass = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		this.modelClass = (Class<? extends Model>) ((ParameterizedType) itemClass
				.getGenericSuperclass()).getActualTypeArguments()[0];
		// Gives getArguments() a non-null bundle from construction on.
		setArguments(new Bundle());
	}

	/**
	 * 
	 * @return true- if handled long click
	 */
	public static boolean isLongClickHandled() {
		return false;
	};

	public abstract From createQuery();

	public void onItemClick(FilterableAdapter item) {
	};

	public void onItemClick(FilterableAdapter item, int pos) {
	};

	public void onItemRemoved(FilterableAdapter item) {
	};

	@Override
	public void onItemChecked(ModelExt item, boolean checked) {
	};

	protected void onItemsLoaded(List<? extends ModelExt> items) {
	};

	/**
	 * Loader that reruns the fragment's query and keeps itself current through a ContentObserver
	 * that is registered while it is started.
	 */
	private static final class ItemsLoader extends CachedResultLoader {
		final BaseListFragment fragment;

		ItemsLoader(BaseListFragment fragment, Context context) {
			super(context);
			this.fragment = fragment;
		}

		@Override
		public final void onContentChanged() {
			forceLoad();
		}

		@Override
		protected final void onReset() {
			super.onReset();
			// Unregisters the observer added in onStartLoading, so a reset loader no longer
			// reloads when data changes.
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		protected final void onStartLoading() {
			// The URI is built from the model class with notifyForDescendants set to true, so
			// changes to any row URI under the table also trigger a reload.
			getContext().getContentResolver().registerContentObserver(
					ContentProvider.createUri(fragment.modelClass, null), true, observer);
			super.onStartLoading();
		}

		private final List loadItems() {

			List<ModelExt> models;
			if (fragment.unionQuery) {
				models = fragment.createQuery().executeUnion();
			} else {
				models = fragment.createQuery().execute();
			}
			if (fragment.notifyOnLoad)
				fragment.onItemsLoaded(models);

			// A model whose item class cannot be instantiated is skipped and logged, so the
			// returned list can be shorter than the model list.
			List list = new ArrayList(models.size());
			for (ModelExt modelExt : models) {
				try {
					FilterableAdapter item = (FilterableAdapter) fragment.itemClass.newInstance();
					if (item instanceof CheckableItem)
						((CheckableItem) item).setCheckListener(fragment);
					item.bind(modelExt);
					list.add(item);
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		public final Object loadInBackground() {
			return loadItems();
		}

		/**
		 * The Handler binds to the thread that builds the loader, so onChange runs there, and
		 * notifications the app causes itself are accepted too.
		 */
		private final ContentObserver observer = new ContentObserver(new Handler()) {
			@Override
			public final void onChange(boolean selfChange) {
				onContentChanged();
			}

			public void onChange(boolean selfChange, Uri uri) {
				onContentChanged();
			};

			public boolean deliverSelfNotifications() {
				return true;
			}
		};

	}

	public final void reload() {
		// Posted to the UI thread, so this may be called from any thread. Destroying the loader
		// before init makes initLoader create a new loader instead of reusing the cached one.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Start out with a progress indicator.
				setListShown(false);
				// Destroy loader and init.
				getLoaderManager().destroyLoader(loaderId);
				getLoaderManager().initLoader(loaderId, null, BaseListFragment.this);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(getString(R.string.no_result));
		setHasOptionsMenu(true);
		
		adapter = new ModelListAdapter<T>(new ItemAdapter(getActivity()));
		setListAdapter(adapter);
		setListShownNoAnimation(false);
		
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public final boolean onItemLongClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						parent.getItemAtPosition(position);
						// isLongClickHandled always returns false, so long clicks are not
						// consumed.
						return BaseListFragment.isLongClickHandled();
					}
				});
	}

	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		return new ItemsLoader(this, getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search, menu);
		this.searchView = new SearchView(getActivity());
		this.searchView.setQueryHint(getString(R.string.menu_search));
		this.searchView.setOnQueryTextListener(this);

		this.searchMenuItem = menu.findItem(R.id.action_search);
		this.searchMenuItem.setActionView(searchView);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Both overloads are called for every click, so a subclass may override either one.
		// Afterwards the search view is collapsed and its query is cleared.
		onItemClick((T) adapter.getItemAt(position));
		onItemClick((T) adapter.getItemAt(position), position);

		if (searchMenuItem != null)
			this.searchMenuItem.collapseActionView();
		if (searchView != null)
			this.searchView.setQuery(null, true);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		List<FilterableAdapter> items = (List<FilterableAdapter>) data;
		// Set the new data in the adapter.
		final ListView listView = getListView();
		// The list's scroll state is saved before the adapter is cleared and restored after it is
		// refilled, so a reload keeps the user's position.
		Parcelable state = listView.onSaveInstanceState();

		adapter.clear();
		for (FilterableAdapter item : items) {
			((ModelListAdapter) adapter).add((ItemBinding) item);
		}
		listView.onRestoreInstanceState(state);

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each keystroke filters the items already in the adapter, and no new query is run.
		adapter.getFilter().filter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return true;
	}

	@Override
	public void onPause() {
		if (retainLoader) {
			getLoaderManager().destroyLoader(loaderId);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (retainLoader) {
			setListShownNoAnimation(false);
		}
		// Always initializes the loader. With retainLoader set, the loader was destroyed in
		// onPause, so this starts a fresh load behind a progress indicator.
		getLoaderManager().initLoader(loaderId, null, this);
		super.onResume();
	}

	@Override
	public void onStop() {
		if (!retainLoader) {
			getLoaderManager().destroyLoader(loaderId);
		}
		super.onStop();
	}
}
