/*
 * Stores Money as a whole number of cents and reads back either that long or a formatted amount
 * string, keeping null as null. CSV export uses the Money text, with an empty string for null.
 */
package hr.pelsarix.serializer;

import com.activeandroid.serializer.TypeSerializer;

import hr.pelsarix.utils.Money;

import java.math.BigDecimal;

/**
 * Serijalizator za serijalizaciju novca u tablicama
 */
public class MoneySerializer extends TypeSerializer implements CsvSerializable {
    @Override
    public Object deserialize(Object data) {
        if(data != null) {
            if(data instanceof String) {
            	// drop the currency suffix and thousands separators, decimal comma becomes a point
            	String s = ((String)data).split(" ", 2)[0].replaceAll("\\.", "");
            	if(s.indexOf(',') > -1) {
            		s = s.replace(',', '.');
            	}
            	return new Money(new BigDecimal(s), null);
            } else {
            	// stored value is in cents
            	return new Money(new BigDecimal(((Long)data).longValue()).movePointLeft(2).setScale(2), null);
            }
            
        } else {
            return null;
        }
    }

    @Override
    public Class<?> getDeserializedType() {
        return Money.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return Long.class;
    }

    @Override
    public Object serialize(Object data) {
        return data == null ? null : Long.valueOf(((Money)data).getAmountCents());
    }

	@Override
	public String serializeForCSV(Object data) {
		return data == null ? "" : ((Money)data).toString();
	}
}
