/*
 * Removes every row of one model table whose active column is 0, in one ActiveAndroid transaction,
 * after posting a progress message naming the label.
 */
package hr.pelsarix.drivesync;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.ModelExt;
import hr.pelsarix.utils.ProgressTask;

public final class DeleteInactiveTask extends ProgressTask {
    private Class<? extends ModelExt> modelClass;
	private String label;

    public DeleteInactiveTask(Context context, Class<? extends ModelExt> modelClass, String label) {
    	super(context);
        this.modelClass = modelClass;
        this.label = label;
    }

    @Override
    public final void run() {
    	this.sendProgressMessage(this.context.getString(R.string.sync_clean_info, this.label));
        ActiveAndroid.beginTransaction();
        try {
    		// Any failure skips setTransactionSuccessful, so endTransaction in finally rolls the
    		// delete back; the task then ends without setting a title, so callers see no error.
    		new Delete().from(this.modelClass).where("active = 0").execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch(Throwable e) {
        	e.printStackTrace();
        	return;
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
