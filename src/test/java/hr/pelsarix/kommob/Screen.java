/*
 * Test helpers that turn what a screen shows into text and wait for asynchronous work. waitFor is
 * the polling loop that the other helpers and the tests rely on. texts walks a view tree depth
 * first, and describe builds on it with the title, the latest showing dialog and the latest toast.
 */
package hr.pelsarix.kommob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a screen shows, as text: the title, visible texts, the latest dialog and toast. */
public final class Screen {

	private Screen() {
	}

	/** Idles the main looper until the condition holds; loaders and tasks run on real threads. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Gives up after 500 rounds: 500 times 20 ms of sleep is about 10 s, plus the idle time.
		for (int i = 0; i < 500; i++) {
			// Idling before each check runs work that other threads posted to the main thread,
			// such as loader results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the error dialog (MessageFragment), taps its OK and returns its message. */
	public static String errorMessage(FragmentActivity activity) throws Exception {
		// Waits for the fragment, reads its message, presses OK, then waits until the fragment is
		// gone, so a later call cannot find the dismissed one.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MessageFragment") != null);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MessageFragment")).getDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MessageFragment") == null);
		return message;
	}

	public static String describe(Activity activity) {
		// The output starts with the title in brackets, for example "[Title]", followed by one
		// text per line.
		StringBuilder sb = new StringBuilder("[").append(activity.getTitle()).append("]\n");
		texts(activity.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("dialog:\n");
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null)
				sb.append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
			texts(dialog.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	static void texts(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, and a disabled view's text gets the prefix
			// "(disabled) ".
			CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (s != null && s.length() > 0)
				sb.append(view.isEnabled() ? "" : "(disabled) ").append(s).append('\n');
		}
		// Laying out the ListView at 480 by 2000 makes it create its rows before the loop below
		// visits its children. Otherwise it would have none.
		if (view instanceof ListView)
			((ListView) view).layout(0, 0, 480, 2000);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
	}
}
