/*
 * Starts RealtimeService on any broadcast it receives. RealtimeService enables this receiver while
 * offline and disables it once nothing is pending.
 */
package hr.pelsarix.kommob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RTConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, RealtimeService.class));
	}

}
