/*
 * Lets a serializer render a value as text for CSV export.
 */
package hr.pelsarix.serializer;

public interface CsvSerializable {
	public abstract String serializeForCSV(Object data);
	
}
