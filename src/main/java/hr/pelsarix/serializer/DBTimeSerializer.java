/*
 * Stores DBTime values as the long from getTime and reads back either that long or a time string.
 * CSV export uses the time's text, with an empty string for null.
 */
package hr.pelsarix.serializer;

import com.activeandroid.serializer.TypeSerializer;

import hr.pelsarix.utils.DBTime;

/**
 * Serialize and deserialize time from/to database
 */
public class DBTimeSerializer extends TypeSerializer implements CsvSerializable {
    @Override
    public Object deserialize(Object data) {
    	if(data == null)
    		return null;
        // A String value is parsed as text; any other non-null value must be a Long, or the cast
        // fails.
        return data instanceof String ? DBTime.valueOf((String)data) : DBTime.valueOf(((Long)data).longValue());
    }

    @Override
    public Class<?> getDeserializedType() {
        return DBTime.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return Long.class;
    }

    @Override
    public Object serialize(Object data) {
    	return data == null ? null : Long.valueOf(((DBTime)data).getTime());
    }

	@Override
	public String serializeForCSV(Object data) {
		return data == null ? "" : ((DBTime)data).toString();
	}
}
