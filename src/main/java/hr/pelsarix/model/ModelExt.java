/*
 * Base class for the app's ActiveAndroid models. It adds an active flag and three ways of moving
 * field values by column name. getBinaryContent writes one ';'-separated CP1250 line, loadFromCSV
 * fills fields from parallel header and value arrays, and insertOrUpdate writes every mapped field
 * straight into SQLite, replacing on conflict. All three walk mTableInfo's fields and consult
 * Cache's type serializers. onAfterLoad runs after each cursor load.
 */
package hr.pelsarix.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.serializer.UtilDateSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ReflectionUtils;

import hr.pelsarix.serializer.CsvSerializable;
import hr.pelsarix.serializer.MoneySerializer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public abstract class ModelExt extends Model {

	/**
	 * Starts as TRUE on every new instance.
	 */
	@Column(name = "active")
	protected Boolean active = Boolean.TRUE;

	public static void deleteTable(Class<? extends ModelExt> table) {
		new Delete().from(table).execute();
	}

	public static void deleteTable(Class<? extends ModelExt> table, String where, Object... args) {
		new Delete().from(table).where(where, args).execute();
	}

	/**
	 * Same as the varargs overload, but with the argument array placed before the table class.
	 */
	public static void deleteTable(String where, Object[] args, Class<? extends ModelExt> table) {
		new Delete().from(table).where(where, args).execute();
	}

	/**
	 * Matches the mapped column name exactly, with case; returns null when no field maps to it.
	 */
	private Field fieldForColumn(String columnName) {
		for (Field field : mTableInfo.getFields()) {
			if (columnName.equals(mTableInfo.getColumnName(field)))
				return field;
		}
		return null;
	}

	/**
	 * Writes the id (empty when unset), then a ';' and a value for each name after index 0, so
	 * index 0 only marks the id's place. An unknown column, a null value or a failed read leaves
	 * its slot empty but keeps the separator. Example: id 5, columns {"Id","Sifra","Kbr"}, code
	 * 100 and a null houseNumber give "5;100;" plus CR LF.
	 */
	public byte[] getBinaryContent(String[] columns) {
		StringBuilder result = new StringBuilder();
		//Id
		if (getId() != null)
			result.append(getId());

		for (int i = 1; i < columns.length; i++) {
			result.append(';'); //separator

			Field field = fieldForColumn(columns[i]);
			if (field == null)
				continue;

			Class<?> type = field.getType();
			field.setAccessible(true);
			try {
				Object value = field.get(this);
				if (value == null)
					continue;

				// Only CsvSerializable serializers and MoneySerializer convert the value. A value
				// with any other serializer is written through its own toString.
				TypeSerializer typeSerializer = Cache.getParserForType(type);
				if (typeSerializer instanceof CsvSerializable)
					value = ((CsvSerializable) typeSerializer).serializeForCSV(value);
				else if (typeSerializer instanceof MoneySerializer)
					value = typeSerializer.serialize(value);

				// Use a foreign key's Id if it's a Model
				if (ReflectionUtils.isModel(value.getClass())) {
					final Model model = (Model) value;
					value = model.getId();
				} else if (value instanceof Float) {
					// Only Float is changed, so 2.5f becomes "2,5"; a Double keeps its dot.
					value = value.toString().replace('.', ','); //hack for decimal separator
				}
				result.append(value.toString());

			} catch (IllegalArgumentException e) {
				Log.e(e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(e.getMessage());
			} catch (SecurityException e) {
				Log.e(e.getMessage());
			}

		}
		result.append((char) 13); //cr
		result.append((char) 10); //lf

		byte[] content = null;
		try {
			// CP1250 is a Central European code page. If the runtime lacks it, the platform
			// default charset is used.
			content = result.toString().getBytes("CP1250");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			content = result.toString().getBytes();
		}
		return content;
	}

	/**
	 * Only null or "" count as missing; " " is kept as a value.
	 */
	private boolean isNull(String value) {
		return value == null || value.length() == 0;
	}

	private String getString(String value) {
		return value;
	}

	private byte[] getBlob(String value) {
		return value.getBytes();
	}

	/**
	 * Unparsable text returns null, and loadFromCSV then leaves the field unchanged; getLong and
	 * getDouble do the same.
	 */
	private Integer getInt(String value) {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Long getLong(String value) {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Tries three spellings in turn. "1.5" parses directly and "1,5" parses after the comma is
	 * swapped. "1.234,5" parses only after the dots are dropped, giving 1234.5. Anything else
	 * returns null.
	 */
	private Float getFloat(String value) {
		try {
			return Float.valueOf(value);
		} catch (NumberFormatException e1) {
			try {
				return Float.valueOf(value.replace(',', '.'));
			} catch (NumberFormatException e2) {
				try {
					return Float.valueOf(value.replaceAll("\\.", "").replace(',', '.'));
				} catch (NumberFormatException e3) {
					return null;
				}
			}
		}
	}

	private Double getDouble(String value) {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Inserts with CONFLICT_REPLACE, so a row with the same key is deleted and replaced as a
	 * whole. Null fields are written as NULL.
	 */
	public final void insertOrUpdate() {
		SQLiteDatabase db = Cache.openDatabase();
		ContentValues values = new ContentValues();

		for (Field field : mTableInfo.getFields()) {
			final String fieldName = mTableInfo.getColumnName(field);
			Class<?> fieldType = field.getType();

			field.setAccessible(true);

			try {
				Object value = field.get(this);

				// the stored type is the serializer's output type when a serializer exists
				if (value != null) {
					final TypeSerializer typeSerializer = Cache.getParserForType(fieldType);
					if (typeSerializer != null) {
						value = typeSerializer.serialize(value);
						if (value != null) {
							// From here on, the branch below follows the serializer's actual
							// output class, not the declared field type.
							fieldType = value.getClass();
							if (!fieldType.equals(typeSerializer.getSerializedType())) {
								Log.w(String.format("TypeSerializer returned wrong type: expected a %s but got a %s", typeSerializer.getSerializedType(), fieldType));
							}
						}
					}
				}

				// A non-null value whose type matches none of the branches below is left out of
				// values altogether.
				if (value == null) {
					values.putNull(fieldName);

				} else if (fieldType.equals(Byte.class) || fieldType.equals(byte.class)) {
					values.put(fieldName, (Byte) value);

				} else if (fieldType.equals(Short.class) || fieldType.equals(short.class)) {
					values.put(fieldName, (Short) value);

				} else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
					values.put(fieldName, (Integer) value);

				} else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
					values.put(fieldName, (Long) value);

				} else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
					values.put(fieldName, (Float) value);

				} else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
					values.put(fieldName, (Double) value);

				} else if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
					values.put(fieldName, (Boolean) value);

				} else if (fieldType.equals(Character.class) || fieldType.equals(char.class)) {
					values.put(fieldName, value.toString());

				} else if (fieldType.equals(String.class)) {
					values.put(fieldName, value.toString());

				} else if (fieldType.equals(Byte[].class) || fieldType.equals(byte[].class)) {
					values.put(fieldName, (byte[]) value);

				} else if (ReflectionUtils.isModel(fieldType)) {
					// Use a foreign key's Id if it's a Model
					values.put(fieldName, ((Model) value).getId());

				} else if (ReflectionUtils.isSubclassOf(fieldType, Enum.class)) {
					values.put(fieldName, ((Enum<?>) value).name());
				}

			} catch (IllegalArgumentException e) {
				// A failed field read is logged, that column is omitted, and the insert still goes
				// ahead.
				Log.e(e.getClass().getName(), e);

			} catch (IllegalAccessException e) {
				Log.e(e.getClass().getName(), e);
			}
		}

		try {
			// A failed insert returns -1, which leaves mId as it was.
			long id = db.insertWithOnConflict(mTableInfo.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (id != -1)
				mId = id;
		} catch (Exception e) {
			android.util.Log.w("DATABASE", "Cannot insert into " + mTableInfo.getTableName() + ":" + values.toString(), e);
		}
	}

	/**
	 * Ignores case, the first match wins, and -1 means absent.
	 */
	private int getColumnIndex(String[] columns, String name) {
		for (int i = 0; i < columns.length; i++) {
			if (name.equalsIgnoreCase(columns[i]))
				return i;
		}
		return -1;
	}

	/**
	 * values must have an entry at every index where a field's column is found in columns. Fields
	 * whose column is absent are untouched, and a field is assigned only when a non-null value
	 * results. So empty or unparsable input keeps the current value, except that an empty String
	 * column is set to "".
	 */
	public final void loadFromCSV(String[] columns, String[] values) {
		for (Field field : mTableInfo.getFields()) {
			final String fieldName = mTableInfo.getColumnName(field);
			Class<?> fieldType = field.getType();

			int index = getColumnIndex(columns, fieldName);
			if (index < 0)
				continue;

			field.setAccessible(true);

			try {
				Object value = null;
				boolean isNull = isNull(values[index]);

				TypeSerializer typeSerializer = Cache.getParserForType(fieldType);
				if (typeSerializer != null) {
					// Parsing follows the serializer's stored type rather than the declared field
					// type.
					fieldType = typeSerializer.getSerializedType();
				}

				if (isNull && !fieldType.equals(String.class)) {
					value = null;
				} else if (fieldType.equals(Byte.class) || fieldType.equals(byte.class)) {
					// A bad Byte or Short throws NumberFormatException, an
					// IllegalArgumentException, which the catch below logs.
					value = Byte.valueOf(values[index]);
				} else if (fieldType.equals(Short.class) || fieldType.equals(short.class)) {
					value = Short.valueOf(values[index]);
				} else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
					value = getInt(values[index]);
				} else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
					value = getLong(values[index]);
				} else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
					value = getFloat(values[index]);
				} else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
					value = getDouble(values[index]);
				} else if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
					// "0" becomes false and any other integer true; other text, such as the "true" or
					// "false" that getBinaryContent writes, is read as a boolean.
					Integer number = getInt(values[index]);
					value = number != null ? Boolean.valueOf(number != 0) : Boolean.valueOf(values[index]);
				} else if (fieldType.equals(Character.class) || fieldType.equals(char.class)) {
					value = getString(values[index]).charAt(0);
				} else if (fieldType.equals(String.class)) {
					value = getString(values[index]);
				} else if (fieldType.equals(Byte[].class) || fieldType.equals(byte[].class)) {
					value = getBlob(values[index]);
				} else if (ReflectionUtils.isModel(fieldType)) {
					// a foreign key is loaded as a Model holding only its Id
					value = getLong(values[index]);
					// An id of 0 or unparsable text means no reference. Otherwise the field gets a
					// bare instance holding only that id, not a row read from the database.
					if (value != null && ((Long) value) != 0L) {
						Long id = (Long) value;
						value = null;
						try {
							ModelExt entity = (ModelExt) fieldType.newInstance();
							entity.setId(id);
							value = entity;
						} catch (InstantiationException e) {
							e.printStackTrace();
						}
					} else {
						value = null;
					}
				} else if (ReflectionUtils.isSubclassOf(fieldType, Enum.class)) {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					final Enum enumValue = Enum.valueOf((Class<Enum>) fieldType, getString(values[index]));
					value = enumValue;
				}

				// Empty input skips deserialization, so the field stays untouched. Date and money
				// serializers receive the raw text, and any other serializer receives the value
				// parsed above.
				if (typeSerializer != null && !isNull) {
					if (typeSerializer instanceof UtilDateSerializer)
						value = getString(values[index]); //date is deserialized from the raw string
					else if (typeSerializer instanceof MoneySerializer)
						value = getString(values[index]); //money is deserialized from the raw string
					value = typeSerializer.deserialize(value);
				}

				if (value != null)
					field.set(this, value);

			} catch (IllegalArgumentException e) {
				Log.e(e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(e.getMessage());
			} catch (SecurityException e) {
				Log.e(e.getMessage());
			}
		}
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		// Anything onAfterLoad throws is swallowed, so a failing hook cannot abort the load that
		// has already filled the fields.
		super.loadFromCursor(cursor);
		try {
			onAfterLoad();
		} catch (Throwable e) {
		}
	}

	/**
	 * Does nothing here; a subclass may override it.
	 */
	protected void onAfterLoad() {
	}

	/**
	 * Public so Parcel constructors and loadFromCSV's foreign-key instances can set the id
	 * directly.
	 */
	public void setId(Long id) {
		mId = id;
	}

}
