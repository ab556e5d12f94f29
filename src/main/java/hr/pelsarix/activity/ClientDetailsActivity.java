/*
 * Shows one client's ticket header (code, name, address, time opened) and hosts a
 * VirmanListFragment under the tag "VirmanListFragmentPay". The pay button either opens a confirm
 * dialog tagged with that same name or calls onResult directly, and a positive result makes the
 * fragment collect all items. Public methods update the debt, collected amount and sum views.
 * submitPayment builds a Virman and stores it as the activity result under EXTRA_VIRMAN.
 */
package hr.pelsarix.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import hr.pelsarix.fragment.ConfirmDialogFragment;
import hr.pelsarix.fragment.DialogResultListener;
import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.Virman;
import hr.pelsarix.utils.Money;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientDetailsActivity extends BaseActivity implements DialogResultListener {

	private Client client;

	private TextView debtText;
	private TextView collectText;
	View sumaPanel;
	TextView sumaText;

	/**
	 * ids and labels are parallel arrays; labels must hold at least as many entries as ids.
	 */
	private void fillTexts(int[] ids, String[] labels) {
		for (int i = 0; i < ids.length; i++)
			((TextView) findViewById(ids[i])).setText(labels[i]);
	}

	public final void updateSuma(final Money iznos) {
		// The update is posted to the UI thread, so callers may invoke this from a background
		// thread.
		runOnUiThread(new Runnable() {
			public final void run() {
				// A zero amount hides the whole sum panel; any other amount shows its text.
				if (iznos.isZero()) {
					sumaPanel.setVisibility(View.GONE);
				} else {
					sumaText.setText(iznos.toString());
					sumaPanel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public final void onResult(String tag, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Both tags act on the fragment stored under "VirmanListFragmentPay". Only the
			// positive button does anything; other buttons are ignored.
			VirmanListFragment fragment = (VirmanListFragment) getSupportFragmentManager()
					.findFragmentByTag("VirmanListFragmentPay");
			if ("VirmanListFragmentPay".equals(tag)) {
				fragment.collectAll();
			} else if ("VirmanListFragmentRevoke".equals(tag)) {
				fragment.showRevokeDialog();
			}
		}
	}

	public final void showDebt(Money debt) {
		debtText.setText(debt.toString());
	}

	public final void submitPayment(Money amount) {
		collectText.setText(amount.toString());

		VirmanListFragment fragment = (VirmanListFragment) getSupportFragmentManager().findFragmentByTag(
				"VirmanListFragmentPay");

		Virman virman = new Virman();
		virman.amount = amount;
		// The fragment's client is preferred; the activity's own client from the intent is the
		// fallback when the fragment returns null.
		virman.setClient(fragment.getClient());
		if (virman.getClient() == null)
			virman.setClient(client);
		virman.PNB2 = "";

		Intent intent = new Intent();
		intent.putExtra("EXTRA_VIRMAN", virman);
		// Only the result is set here and the activity is not finished, so the caller receives
		// this Virman once the activity closes.
		setResult(RESULT_OK, intent);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_details);

		client = getIntent().getParcelableExtra("EXTRA_CLIENT");
		setTitle(client.getFullName());

		sumaPanel = findViewById(R.id.suma_panel);
		sumaText = (TextView) findViewById(R.id.text_suma);

		debtText = (TextView) findViewById(R.id.text_debt);
		debtText.setText(Money.newInstanceZero().toString());

		collectText = (TextView) findViewById(R.id.text_collect);
		collectText.setText(Money.newInstanceZero().toString());

		// The date shown is the moment onCreate runs, so a recreated screen shows a fresh time.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy. HH:mm");

		fillTexts(new int[] { R.id.text_sifra_objekta, R.id.text_ime, R.id.text_adresa, R.id.text_datum },
				new String[] { getString(R.string.ticket_sifra_objekta, client.code), client.getFullName(),
						client.toString(), getString(R.string.ticket_datum, format.format(new Date())) });

		FragmentManager manager = getSupportFragmentManager();

		// Adds the list fragment only on first creation, because a recreated activity already has
		// the restored one.
		if (manager.findFragmentByTag("VirmanListFragmentPay") == null) {
			VirmanListFragment frag = VirmanListFragment.newInstance(client);
			manager.beginTransaction().add(R.id.content, frag, "VirmanListFragmentPay").commit();
		}
	}

	public void performPay(View view) {
		// The "confirm_pay" setting defaults to true, so the confirm dialog is shown unless the
		// user turned it off.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("confirm_pay", true)) {
			// The tag check stops repeated taps from stacking a second confirm dialog.
			if (getSupportFragmentManager().findFragmentByTag("ConfirmFragmentVirmanListFragmentPay") == null) {
				DialogFragment frag = ConfirmDialogFragment.newInstance(getString(R.string.confirm),
						getString(R.string.pay_confirm), "VirmanListFragmentPay");
				frag.show(getSupportFragmentManager(), "ConfirmFragmentVirmanListFragmentPay");
			}
		} else {
			onResult("VirmanListFragmentPay", DialogInterface.BUTTON_POSITIVE);
		}
	}
}
