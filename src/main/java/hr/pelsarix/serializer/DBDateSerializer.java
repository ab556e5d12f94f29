/*
 * Stores DBDate values as the long from getTime and reads back either that long or a date string.
 * CSV export uses the date's text, with an empty string for null.
 */
package hr.pelsarix.serializer;

import com.activeandroid.serializer.TypeSerializer;

import hr.pelsarix.utils.DBDate;

/**
 * Serialize and deserialize date from/to database
 */
public class DBDateSerializer extends TypeSerializer implements CsvSerializable {
    @Override
    public Object deserialize(Object data) {
    	if(data == null)
    		return null;
        // A String value is parsed as text; any other non-null value must be a Long, or the cast
        // fails.
        return data instanceof String ? DBDate.valueOf((String)data) : DBDate.valueOf(((Long)data).longValue());
    }

    @Override
    public Class<?> getDeserializedType() {
        return DBDate.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return Long.class;
    }

    @Override
    public Object serialize(Object data) {
    	return data == null ? null : Long.valueOf(((DBDate)data).getTime());
    }

	@Override
	public String serializeForCSV(Object data) {
		return data == null ? "" : ((DBDate)data).toString();
	}
}
