// Stand-in for ActiveAndroid's Model: one row of the class's table, read and written by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.ReflectionUtils;

import java.lang.reflect.Field;

public abstract class Model {
	@Column(name = "Id")
	protected Long mId;
	protected TableInfo mTableInfo;

	public Model() {
		mTableInfo = Cache.getTableInfo(getClass());
	}

	public Long getId() {
		return mId;
	}

	/** Inserts when new (mId null), else updates the row with this Id. */
	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : mTableInfo.getFields())
				values.putObject(mTableInfo.getColumnName(field), Cache.toSql(field.get(this)));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = Cache.openDatabase();
		if (mId == null)
			mId = db.insert(mTableInfo.getTableName(), null, values);
		else
			db.update(mTableInfo.getTableName(), values, "Id = ?", new String[] { mId.toString() });
		Cache.notifyChange(getClass(), mId);
	}

	public void delete() {
		Cache.openDatabase().delete(mTableInfo.getTableName(), "Id = ?", new String[] { String.valueOf(mId) });
		Cache.notifyChange(getClass(), mId);
	}

	public static void delete(Class<? extends Model> type, long id) {
		new Delete().from(type).where("Id = ?", id).execute();
	}

	public static <T extends Model> T load(Class<T> type, long id) {
		// Gives a new instance on each call, unlike ActiveAndroid, which reuses its cached
		// instance for the same Id.
		return new Select().from(type).where("Id = ?", id).executeSingle();
	}

	/** Fills each field whose column the cursor has; other fields keep their values. */
	public void loadFromCursor(Cursor cursor) {
		for (Field field : mTableInfo.getFields()) {
			int i = cursor.getColumnIndex(mTableInfo.getColumnName(field));
			if (i < 0)
				continue;
			Class<?> type = field.getType();
			TypeSerializer serializer = Cache.getParserForType(type);
			if (serializer != null)
				type = serializer.getSerializedType();
			Object value = cursor.isNull(i) ? null : read(cursor, i, type);
			if (serializer != null)
				value = serializer.deserialize(value);
			try {
				field.set(this, value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == Long.class || type == long.class)
			return c.getLong(i);
		if (type == Integer.class || type == int.class)
			return c.getInt(i);
		if (type == Float.class || type == float.class)
			return c.getFloat(i);
		if (type == Double.class || type == double.class)
			return c.getDouble(i);
		if (type == Boolean.class || type == boolean.class)
			return c.getInt(i) != 0;
		if (type == byte[].class)
			return c.getBlob(i);
		if (ReflectionUtils.isModel(type))
			return load((Class<? extends Model>) type, c.getLong(i)); // the referenced row
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, c.getString(i));
		return c.getString(i);
	}
}
