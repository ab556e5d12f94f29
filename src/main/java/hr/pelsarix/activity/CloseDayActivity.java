/*
 * Hosts a single DayReportFragment under "report_frag" and passes every dialog result on to it.
 */
package hr.pelsarix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import hr.pelsarix.fragment.DialogResultListener;
import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.kommob.R;

public class CloseDayActivity extends BaseActivity implements DialogResultListener {

	@Override
	public final void onResult(String tag, int which) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag("report_frag");
		// Results are forwarded only when the tagged fragment is a DayReportFragment; with no
		// fragment the check is false and the result is dropped.
		if (frag instanceof DayReportFragment) {
			((DayReportFragment) frag).onResult(tag, which);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.sync_export_title);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Added once, since recreation restores the existing fragment.
		if (fragmentManager.findFragmentByTag("report_frag") == null) {
			DayReportFragment reportFragment = DayReportFragment.newInstance();
			fragmentManager.beginTransaction().add(android.R.id.content, reportFragment, "report_frag").commit();
		}
	}
}
