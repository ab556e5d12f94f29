package hr.pelsarix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Runnable that broadcasts progress messages about what it's doing.
 * 
 */
public abstract class ProgressTask implements Runnable {

	private Bundle extras;

	/**
	 * Title of this task.
	 */
	protected String title;

	/**
	 * Message of this task.
	 */
	protected String message;

	// True once a title has been set or the task has been marked as titled.
	protected boolean titleSet = false;

	protected Context context = null;

	public ProgressTask(Context context) {
		this.title = null;
		this.message = null;
		this.context = context;
	}

	/**
	 * Extra parameters of this task.
	 */
	public final Bundle getExtras() {
		return extras;
	}

	public final void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/**
	 * Sets the title of this task; a non-null title marks the task as titled.
	 */
	public final void setTitle(String title) {
		this.title = title;
		// Setting a null title also clears the titled flag. markTitleSet is the way to flag a task
		// without a title.
		titleSet = (title != null);
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final boolean isTitleSet() {
		return titleSet;
	}

	public final String getTitle() {
		return title;
	}

	protected final void sendProgressMessage(String message) {
		// Receivers must register for this exact action and read the message from this extra. The
		// broadcast stays within this app.
		Intent shareIntent = new Intent("ACTION_CCHANGE_PROGRESS_TITLE");
		shareIntent.putExtra("EXTRA_DIALOG_MESSAGE", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(shareIntent);
	}

	/**
	 * Only the flag changes here, so getTitle can still return null afterwards.
	 */
	public final void markTitleSet() {
		titleSet = true;
	}

	public final String getMessage() {
		return message;
	}
}
