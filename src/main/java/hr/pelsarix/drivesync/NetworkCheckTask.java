/*
 * Sets a no-connection title when NetworkUtils reports the device offline; otherwise it does
 * nothing and leaves the title unset.
 */
package hr.pelsarix.drivesync;

import android.content.Context;

import hr.pelsarix.utils.NetworkUtils;
import hr.pelsarix.utils.ProgressTask;

public final class NetworkCheckTask extends ProgressTask {    
	public NetworkCheckTask(Context context)  {
        super(context);
    }

	@Override
    public final void run() {
        if(!NetworkUtils.isOnline(this.context)) {
            setTitle("Trenutno nema veze prema Internetu.");
        }
    }
}
