package hr.pelsarix.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads on the first start and again after a reset or a content change. It caches no result, so a
 * restart without changes delivers nothing.
 */
public abstract class ReloadOnStartLoader<D> extends AsyncTaskLoader<D> {

    /**
     * True until the first load starts, and again after a reset.
     */
    private boolean needsReload = true;

    public ReloadOnStartLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged() || needsReload) {
            // If the data has changed since the last time it was loaded
            // or has not been loaded yet, start a load.
            needsReload = false;
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void reset() {
        // Load again on the next start.
        needsReload = true;
        super.reset();
    }
}
