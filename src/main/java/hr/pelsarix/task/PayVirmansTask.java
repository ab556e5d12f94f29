/*
 * Marks the given virmans as paid by loading each one by id and calling payIt on it. It then
 * starts RealtimeService once, after all payments.
 */
package hr.pelsarix.task;

import android.content.Context;
import android.content.Intent;

import hr.pelsarix.kommob.RealtimeService;
import hr.pelsarix.model.Virman;
import hr.pelsarix.utils.ProgressTask;

import java.util.List;

public final class PayVirmansTask extends ProgressTask {

    private List<Long> virmanIds;

    public PayVirmansTask(Context context, List<Long> virmanIds) {
        super(context);
        this.virmanIds = virmanIds;
    }

    @Override
    public final void run() {
        Virman virman;

        // Each id triggers its own load; an id with no matching row would make the payIt call
        // fail.
        for (long id : virmanIds) {
            virman = Virman.load(Virman.class, id);
            virman.payIt(context);
        }

        // Starting the service after the loop means it runs once for the whole batch, not once per
        // virman.
        Intent sync = new Intent(context, RealtimeService.class);
        context.startService(sync);
    }
}
