/*
 * In one transaction, deletes the Virman row referenced by each order with status 'D', then
 * empties the whole Order table; a failure rolls both back and sets a retry title.
 */
package hr.pelsarix.drivesync;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Order;
import hr.pelsarix.model.Virman;
import hr.pelsarix.utils.ProgressTask;

import java.util.List;

public final class DeleteOrdersTask extends ProgressTask {

	private String label;

	public DeleteOrdersTask(Context context, String label) {
	    super(context);
	    this.label = label;
    }

	@Override
    public final void run() {
		this.sendProgressMessage(this.context.getString(R.string.delete_info, this.label));
        ActiveAndroid.beginTransaction();
        try {
	        // Only orders with status 'D' have their linked Virman removed, while
	        // Order.deleteTable below drops every order whatever its status.
	        List<Order> orders = new Select().from(Order.class).where("Status = 'D'").execute();
	        if (orders != null) {
	    		for(Order o: orders) {
	    			Virman.delete(Virman.class, o.virman.longValue());
	    		}
	        }
	        Order.deleteTable(Order.class);
	        ActiveAndroid.setTransactionSuccessful();
        } catch(Exception e) {
        	e.printStackTrace();
        	this.setTitle("Došlo je pogreške ažuriranja uplatnica. Pokušajte ponovno pozvati zatvaranje dana.");
        	return;
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
