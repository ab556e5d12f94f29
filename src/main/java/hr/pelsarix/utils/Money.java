/*
 * Represents money as a BigDecimal amount plus a currency text that defaults to "kn". Text uses
 * '.' for grouping and ',' for decimals, as in "1.234,50 kn", and valueOf parses that layout back.
 * add, substract and negate change this instance and return it, while sum, multiply and
 * negateAsNew return a new Money, so code sharing an instance must choose carefully.
 */
package hr.pelsarix.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(using = MoneyJacksonSerializator.class)
public class Money extends BaseModel implements Parcelable {

	// Public static constants.
	
	public static final String DEFAULT_CURENCY = "kn";

	public static final Parcelable.Creator<Money> CREATOR = new Parcelable.Creator<Money>() {
		
		@Override
    	public final Money createFromParcel(Parcel source) {
    		return new Money(source);
    	}

		@Override
    	public final Money[] newArray(int size) {
    		return new Money[size];
    	}
		
	};
	
	// Fields.
	
	private BigDecimal amount;
	
	private String currency;
	
	// Constructors.
	
	private Money() {
		super();
	}
	
	Money(Parcel source) {
		super();
		// Index 0 is the amount and index 1 the currency, matching the array that writeToParcel
		// writes.
		Object[] a = (Object[]) ParcelArrays.readValue(source);
		this.amount = (BigDecimal) a[0];
		this.currency = (String) a[1];
	}
	
	public Money(BigDecimal amount, String currency) {
		super();
		this.amount = amount;
		this.currency = (currency == null) ? DEFAULT_CURENCY : currency;
	}
	
	// Public static methods.

	public static Money newInstanceZero() {
		return new Money(BigDecimal.ZERO, DEFAULT_CURENCY);
	}
	
	public static Money valueOf(String value) {
		Money result;
		if (value == null) {
			result = null;
		} else {
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setGroupingSeparator('.');
			dfs.setDecimalSeparator(',');
			DecimalFormat df = new DecimalFormat("#,##0.00");
			df.setDecimalFormatSymbols(dfs);

			result = new Money();
			try {
				// Parsing stops at the first unusable character, so "1.234,5 kn" yields 1234.5,
				// stored as 1234.50.
				result.amount = new BigDecimal(df.parse(value).toString()).setScale(2, RoundingMode.HALF_UP);
			} catch (ParseException e) {
				// Text with no leading number becomes zero instead of failing.
				result.amount = BigDecimal.ZERO;
			}

			// The currency is everything after the first space; "12,00" alone gets the default.
			String[] x = value.split(" ", 2);
			if (x.length > 1) {
				result.currency = x[1];
			} else {
				result.currency = DEFAULT_CURENCY;
			}
		}
		return result;
	}
	
	// Public methods.
	
	public Money add(Money... x) {
		// The arguments' currencies are ignored; only the amounts are summed.
		for (Money i : x) {
			amount = amount.add(i.amount);
		}
		return this;
	}

	// Implementation of interface: Parcelable.

    public int describeContents() {
    	return 0;
    }
	
    public void writeToParcel(Parcel dest, int flags) {
    	ParcelArrays.writeValue(dest, new Object[]{amount, currency});
    }

	// Public methods.

	public long getAmountCents() {
		// For example, 12.345 rounds to 12.35 and becomes 1235 cents.
		return amount
				.setScale(2, RoundingMode.HALF_UP)
				.movePointRight(2)
				.longValue();
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public boolean isZero() {
		return amount.signum() == 0;
	}
	
	public Money multiply(Money x) {
		Money result = new Money();
		// The product is not rounded and keeps this currency.
		result.amount = amount.multiply(x.amount);
		result.currency = this.currency;
		return result;
	}

	public Money multiply(Float x) {
		Money result = new Money();
		// The BigDecimal holds the float's exact binary value, so 0.1f brings in a long fraction;
		// round() or the formatters trim it to 2 places.
		result.amount = amount.multiply(new BigDecimal(x));
		result.currency = this.currency;
		return result;
	}
	
	public Money negate() {
		amount = amount.negate();
		return this;
	}
	
	public Money negateAsNew() {
		return new Money(amount.negate(), this.currency);
	}
	
	public void round() {
		this.amount = this.amount.setScale(2, RoundingMode.HALF_UP);
	}

	public Money substract(Money... x) {
		for (Money i : x) {
			amount = amount.subtract(i.amount);
		}
		return this;
	}

	public Money sum(Money... x) {
		// Starts from this amount but writes to a new instance, leaving this one unchanged.
		Money result = new Money();
		result.amount = amount;
		for (Money i : x) {
			result.amount = result.amount.add(i.amount);
		}
		result.currency = this.currency;
		return result;
	}
	
	// Public methods (overriden).

	@Override
	public String toString() {
		return toStringAmount() + " " + currency;
	}

	public String toStringAmount() {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setGroupingSeparator('.');
		dfs.setDecimalSeparator(',');
		DecimalFormat df = new DecimalFormat("#,##0.00");
		// Forces exactly two decimals, so 5 prints as "5,00".
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.setDecimalFormatSymbols(dfs);
		return df.format(amount.setScale(2, RoundingMode.HALF_UP));
	}

	public String toStringFloat() {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		// No grouping and a '.' decimal, so 1234.5 prints as "1234.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		df.setDecimalFormatSymbols(dfs);
		return df.format(amount.setScale(2, RoundingMode.HALF_UP));
	}
	
}
