package hr.pelsarix.kommob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import drive.DriveServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the Drive stand-in over target/drive, the app's Drive setting pointed at it, then the
 * manifest's Application and launcher activity, as Android starts them. Prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		File root = new File("target/drive");
		root.mkdirs();
		DriveServer drive = new DriveServer(root);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("drive_root_url", drive.start()).commit();
		try {
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			while (intent != null) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				Screen.waitFor(() -> true);
				System.out.println(Screen.describe(activity));
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			drive.stop();
		}
	}
}
