/*
 * Lists one client's payment slips and lets the user tick some for collection or revoke a paid
 * one. Working state lives in the fragment arguments: the client, the running total of ticked
 * amounts, the ticked ids, the unpaid and paid sums and the row chosen for revoking. Each load
 * restores the ticks from the saved ids and recomputes both sums, then hands the totals to the
 * host, which must be a ClientDetailsActivity. Collecting or revoking runs in a progress dialog,
 * then reloads the list and starts the realtime service.
 */
package hr.pelsarix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import hr.pelsarix.adapter.CheckableVirmanAdapter;
import hr.pelsarix.fragment.BaseListFragment;
import hr.pelsarix.fragment.ConfirmDialogFragment;
import hr.pelsarix.fragment.WorkingDialogFragment;
import hr.pelsarix.kommob.R;
import hr.pelsarix.kommob.RealtimeService;
import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.list.ItemAdapter;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.ModelExt;
import hr.pelsarix.model.Virman;
import hr.pelsarix.task.PayVirmansTask;
import hr.pelsarix.utils.Money;
import hr.pelsarix.utils.ProgressTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste virmana klijenta
 * 
 **/
public final class VirmanListFragment extends BaseListFragment<CheckableVirmanAdapter> {

	public VirmanListFragment() {
		// notificiraj adapter nakon dohvata nove liste...
		this.notifyOnLoad = true;
	}

	/**
	 * Both totals start at zero in kn and the selection starts empty, so onItemChecked and
	 * onItemsLoaded always find them.
	 */
	public final static VirmanListFragment newInstance(final Client client) {
		Bundle args = new Bundle();

		args.putParcelable("EXTRA_CLIENT", client);
		args.putParcelable("EXTRA_TOTAL", new Money(BigDecimal.ZERO, "kn"));
		args.putParcelable("EXTRA_TOTAL_DEBT", new Money(BigDecimal.ZERO, "kn"));
		args.putSerializable("EXTRA_SELECTED", new ArrayList());

		VirmanListFragment virmanFragment = new VirmanListFragment();

		virmanFragment.setArguments(args);

		return virmanFragment;
	}

	@Override
	public final From createQuery() {
		Client client = getArguments().getParcelable("EXTRA_CLIENT");

		From query = new Select().all().from(Virman.class).where("Klijent = ?", client.getId()).orderBy("Id COLLATE LOCALIZED ASC");

		return query;
	}

	@Override
	public final void onItemRemoved(FilterableAdapter adapter) {
	}

	@Override
	public final void onItemChecked(final ModelExt model, final boolean isChecked) {
		// Ticking adds the slip's amount to the total and its id to the selection, and unticking
		// reverses both. Ticking slips of 20 and 30 and then unticking the 20 leaves a total of 30
		// with one id.
		Money total = getArguments().getParcelable("EXTRA_TOTAL");
		ArrayList selected = (ArrayList) getArguments().getSerializable("EXTRA_SELECTED");

		Virman virman = (Virman) model;
		
		if (isChecked) {
			total.add(virman.amount);
			selected.add(virman.getId());
		} else {
			total.substract(virman.amount);
			// getId returns a Long, so this calls remove(Object) and deletes the id rather than an
			// element at an index.
			selected.remove(virman.getId());
		}

		((ClientDetailsActivity) getActivity()).updateSuma(total);

	}

	@Override
	protected final void onItemsLoaded(final List items) {
		final ArrayList selected = (ArrayList) getArguments().getSerializable("EXTRA_SELECTED");

		final Money debt = new Money(BigDecimal.ZERO, "kn");
		final Money collect = new Money(BigDecimal.ZERO, "kn");

		for (Object object : items) {
			Virman virman = (Virman) object;

			virman.loadOrder();

			// Ticks are restored from the saved ids, so a reload keeps the user's selection.
			virman.checked = selected.contains(virman.getId());

			// Unpaid slips add to the debt and paid ones to the collected sum, so 100 unpaid and
			// 40 paid give 100 debt and 40 collected.
			if (!virman.isPayed())
				debt.add(virman.amount);
			else
				collect.add(virman.amount);
		}
		
		// EXTRA_TOTAL_COLLECT is first set here, not in newInstance.
		getArguments().putParcelable("EXTRA_TOTAL_DEBT", debt);
		getArguments().putParcelable("EXTRA_TOTAL_COLLECT", collect);

		final Money total = getArguments().getParcelable("EXTRA_TOTAL");

		// prikaz iznosa mora ici na UI threadu
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				((ClientDetailsActivity) getActivity()).updateSuma(total);
				((ClientDetailsActivity) getActivity()).showDebt(debt);
				((ClientDetailsActivity) getActivity()).submitPayment(collect);
			}

		});

	}

	public final Client getClient() {
		return getArguments().getParcelable("EXTRA_CLIENT");
	}

	public final void showRevokeDialog() {

		WorkingDialogFragment.newInstance(new ProgressTask(getActivity().getApplicationContext()) {

			@Override
			public void run() {
				// The row to revoke is stored by onContextItemSelected, so this task must run
				// after it.
				int position = getArguments().getInt("EXTRA_REVOKE");

				CheckableVirmanAdapter virmanAdapter = (CheckableVirmanAdapter) ((ItemAdapter) getListAdapter()).getRow(position);

				virmanAdapter.item.storno(getActivity());

				reload();

				// inkasiraj i dohvati nalog...
				startRealtimeService();

			}
		}).show(getFragmentManager(), "NaplataJob");
	}

	// naplati odabrane virmane
	public final void collectAll() {
		// The ticked ids go to PayVirmansTask. The second task then empties the selection, sets
		// the total to zero in the arguments and on screen, reloads the list and starts the
		// realtime service.
		ArrayList selected = (ArrayList) getArguments().getSerializable("EXTRA_SELECTED");

		WorkingDialogFragment.newInstance(new PayVirmansTask(getActivity().getApplicationContext(), selected),
				new ProgressTask(getActivity().getApplicationContext()) {
					@Override
					public void run() {

						// A fresh empty list replaces the selection so the next load ticks
						// nothing.
						getArguments().putSerializable("EXTRA_SELECTED", new ArrayList());

						Money total = Money.newInstanceZero();

						getArguments().putParcelable("EXTRA_TOTAL", total);

						((ClientDetailsActivity) getActivity()).updateSuma(total);

						reload();

						// inkasiraj i dohvati nalog...
						startRealtimeService();

					}
				}).show(getFragmentManager(), "NaplataJob");
	}

	protected final void startRealtimeService() {
		Intent intent = new Intent(getActivity(), RealtimeService.class);
		getActivity().startService(intent);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

				CheckableVirmanAdapter virmanAdapter = (CheckableVirmanAdapter) ((ItemAdapter) getListAdapter()).getRow(info.position);

				Virman virman = virmanAdapter.item;

				// Only paid slips get the order actions menu, headed by their PNB2 value; for
				// unpaid slips the menu stays empty.
				if (virman.isPayed()) {

					android.view.MenuInflater inflater = new android.view.MenuInflater(getActivity());

					inflater.inflate(R.menu.order_actions, menu);

					menu.setHeaderTitle(virman.PNB2);

				}

			}
		});
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		

		// The position is saved in the arguments because the revoke may run later, after the
		// confirm dialog is answered.
		getArguments().putInt("EXTRA_REVOKE", info.position);
		

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// confirm_revoke defaults to true, so the confirmation shows unless it has been turned
		// off. The tag check stops a second confirm dialog from opening while one is already
		// shown.
		if (sharedPreferences.getBoolean("confirm_revoke", true)) {
			if (getFragmentManager().findFragmentByTag("ConfirmFragmentVirmanListFragmentRevoke") == null)
				ConfirmDialogFragment.newInstance(getString(R.string.confirm), getString(R.string.revoke_confirm), "VirmanListFragmentRevoke").show(getFragmentManager(),
						"ConfirmFragmentVirmanListFragmentRevoke");
		} else {
			showRevokeDialog();
		}

		return true;
	}

}
