/*
 * Recomputes each client's BrVirmana column as one step of a progress task. First every client
 * gets its total count of Virman rows. Then, for each client with Uplatnice rows in status D, the
 * count is reduced by that many rows. loadClientVirmanCounts supplies run with the per-client
 * grouped counts.
 */
package hr.pelsarix.drivesync;

import android.content.Context;
import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.query.Count;
import com.activeandroid.query.Update;
import com.activeandroid.util.Log;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.OrderStatus;
import hr.pelsarix.model.Virman;
import hr.pelsarix.utils.ProgressTask;

import java.util.ArrayList;
import java.util.List;

public final class VirmanCountJob extends ProgressTask {

	public VirmanCountJob(Context context) {
		super(context);
	}
	
	/**
	 * Groups the Uplatnice rows in status D by Klijent. A cursor error is logged, and the rows
	 * read so far are still returned.
	 */
	private List<ClientVirmanCount> loadClientVirmanCounts() {
		Cursor c = Cache.openDatabase().rawQuery(
				"select Klijent, count(*) from Uplatnice where Status = ? group by Klijent",
				new String[] { OrderStatus.D.toString() });
		
		List<ClientVirmanCount> result = new ArrayList<ClientVirmanCount>();
		try {
			if (c.moveToFirst()) {
				do {
					result.add(new ClientVirmanCount(this, c.getLong(0), c
							.getLong(1)));
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			Log.e("Failed to process cursor.", e);
		}
		c.close();
		return result;
	}
	
	@Override
	public void run() {
		sendProgressMessage(context.getString(R.string.sync_update_virman_count));
		// Every client first gets its full virman count; clients with paid rows are corrected below.
		new Update(Client.class).set("BrVirmana = (select count(*) from Virman where Virman.Klijent = Klijent.Id)").execute();
		for (ClientVirmanCount cp : loadClientVirmanCounts()) {
			long count = new Count().from(Virman.class).where("Klijent = ?", cp.clientId).count();
			if(cp.paidCount != null) {
				// Example: a client with 5 Virman rows and 2 status-D rows ends with BrVirmana =
				// 3.
				count = count - cp.paidCount;
			}
			new Update(Client.class).set("BrVirmana = "+ count).where("Id = ?", cp.clientId).execute();
		}		
	}

}
