package hr.pelsarix.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Caches the last result and hands it back on every start. It only reloads when there is no result
 * or the content has changed.
 */
public abstract class CachedResultLoader<D> extends AsyncTaskLoader<D> {

    protected D result;

    public CachedResultLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        isReset();

        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        D oldResult = this.result;
        // Stored before the started check, so a result that arrives while stopped is still
        // delivered on the next start.
        this.result = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(data);
        }
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(D data) {
        // Attempt to cancel the current asynchronous load.
        super.onCanceled(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped.
        super.onReset();
        onStopLoading();

        // Drop the cached result.
        if (result != null) {
            result = null;
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (result != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(result);
        }

        // A cached result is shown first, and a changed-content load then replaces it.
        if (takeContentChanged() || result == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
