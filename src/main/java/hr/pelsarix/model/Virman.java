package hr.pelsarix.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import hr.pelsarix.utils.DBDate;
import hr.pelsarix.utils.DBTime;
import hr.pelsarix.utils.Money;
import hr.pelsarix.utils.ParcelArrays;

@Table(name = "Virman")
public class Virman extends ModelExt implements Parcelable {
	public static final String[] COLUMNS = new String[] {"Id", "Klijent", "Iznos", "PNB2"};

	@Column(name = "Klijent")
	public Long client;
	@Column(name = "Iznos")
	public Money amount;
	@Column(name = "PNB2")
	public String PNB2;
	
	/**
	 * checked, order and localClient are not columns. They live only in memory and in the parcel.
	 */
	public boolean checked = false;
	public Order order = null;
	private Client localClient = null;

	public Virman() {
		super();
	}
	
	@Override
	protected void onAfterLoad() {
	}

	/**
	 * Check if this virman is payed (its order has status D)
	 * @return true - virman is payed<br>
	 * 		false - virman is not payed
	 */
	public boolean isPayed() {
		// False until an order has been attached by loadOrder or payIt.
		return this.order != null && OrderStatus.D.equals(this.order.status);
	}
	
	public Client getClient() {
		// Returns only the cached client and never loads it from the database.
		return this.getClient(false);
	}

	private Client getClient(boolean load) {
		// Loads on first request. A null client id leaves the result null.
		if(load && this.localClient == null) {
			loadClient();
		}
		return this.localClient;
	}
	
	public void setClient(Client client) {
		this.localClient = client;
		// A null client clears the cached object but keeps the stored client id.
		if(client != null) {
			this.client = client.getId();
		}
	}

	public void loadClient() {
		if(client != null)
			localClient = Client.load(Client.class, client);
	}
	
	public void loadOrder() {
		// Takes the order row whose Virman column holds this id, or null when there is none.
		this.order = new Select().from(Order.class).where("Virman = ?", this.getId()).executeSingle();
	}

	/**
	 * Create (or update) order that marks this virman as payed
	 * @param context this {@code Context} is needed to get bill collector ID
	 */
	public void payIt(Context context) {
		// An existing order row is reused, so paying again updates that row instead of adding one.
		// Whether it was paid is read before a new order, which starts as D, is made.
		boolean payed = isPayed();
		if(this.order == null) {
			loadOrder();
			payed = isPayed();
			if(this.order == null) {
				this.order = new Order();
			}
		}
		this.order.virman = this.getId();
		this.order.billCollector = BillCollector.getId(context);
		this.order.billingDate = new DBDate();
		this.order.billingTime = new DBTime();
		this.order.savedTime = System.currentTimeMillis();
		this.order.rtBackuped = false;
		this.order.status = OrderStatus.D;
		this.order.amount = this.amount;
		this.order.client = this.client;
		this.order.save();
		// client searching
		Client clt = this.getClient(true);
		// Only a virman that was not paid yet lowers the unpaid count.
		if(clt != null && !payed) {
			clt.decUnpaied(1);
			clt.save();
		}
	}

	/**
	 * Mark existing order of this virman as storno
	 * @param context this {@code Context} is needed to get bill collector ID
	 */
	public void storno(Context context) {
		// An order not yet in memory is loaded first.
		if(this.order == null) {
			loadOrder();
		}
		boolean payed = isPayed();
		if(this.order != null) {
			this.order.billCollector = BillCollector.getId(context);
			this.order.billingDate = new DBDate();
			this.order.billingTime = new DBTime();
			this.order.savedTime = System.currentTimeMillis();
			this.order.rtBackuped = false;
			this.order.status = OrderStatus.S;
			this.order.amount = this.amount;
			this.order.client = this.client;
			this.order.save();
		}
		Client clt = this.getClient(true);
		// Only a virman that was paid raises the unpaid count.
		if(clt != null && payed) {
			clt.incUnpaied(1);
			clt.save();
		}
	}
	
	/*-------------------------------------------------------------------
	 * Parcelable implementation
	 *-------------------------------------------------------------------*/
	
	/**
	 * This interface MUST be named "CREATOR" and will be use
	 * to recreate Virman objects from Parcel object
	 */
	public static final Parcelable.Creator<Virman> CREATOR = new VirmanCreator();
	
	/**
	 * Construct new Virman object from Parcel object
	 * @param src
	 */
	Virman(Parcel src) {
		super();
		// Reads must follow writeToParcel exactly. checked is written as a non-null Boolean, so
		// unboxing it cannot fail.
		setId((Long)ParcelArrays.readValue(src));
		this.client = (Long)ParcelArrays.readValue(src);
		this.amount = (Money)ParcelArrays.readValue(src);
		this.PNB2 = (String)ParcelArrays.readValue(src);
		this.checked = (Boolean)ParcelArrays.readValue(src);
		this.order = (Order)ParcelArrays.readValue(src);
		this.localClient = (Client)ParcelArrays.readValue(src);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelArrays.writeValue(dest, this.getId());
		ParcelArrays.writeValue(dest, this.client);
		ParcelArrays.writeValue(dest, this.amount);
		ParcelArrays.writeValue(dest, this.PNB2);
		ParcelArrays.writeValue(dest, Boolean.valueOf(this.checked));
		ParcelArrays.writeValue(dest, this.order);
		ParcelArrays.writeValue(dest, this.localClient);
	}
}
