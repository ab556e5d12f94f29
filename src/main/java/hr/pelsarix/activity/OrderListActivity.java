/*
 * Hosts the order list fragment as the whole content view, under the order preview title.
 */
package hr.pelsarix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.kommob.R;

/**
 * Prikaz uplata - cijele aplikacije
 * 
 */
public class OrderListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.order_preview_title);
		
		FragmentManager fm = getSupportFragmentManager();

		// Looking up the tag first stops a second fragment being added when the activity is
		// recreated and the fragment manager has already restored the first.
		if (fm.findFragmentByTag(OrderListActivity.class.getSimpleName()) == null) {

			OrderListFragment olf = OrderListFragment.newInstance();

			fm.beginTransaction().add(android.R.id.content, olf, OrderListActivity.class.getSimpleName()).commit();
		}		
		
	}

}
