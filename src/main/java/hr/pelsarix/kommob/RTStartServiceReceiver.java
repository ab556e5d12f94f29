/*
 * The intent it sends carries no EXTRA_ORDER, so RealtimeService treats it as a request to back up
 * every pending order.
 */
package hr.pelsarix.kommob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Helper receiver that starts {@link RealtimeService} service.
 */
public class RTStartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		context.startService(new Intent(context, RealtimeService.class));
	}

}
