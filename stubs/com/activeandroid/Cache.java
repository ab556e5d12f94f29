// Stand-in for ActiveAndroid's Cache: the open database, table infos and type serializers.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
	static Context sContext;
	static SQLiteOpenHelper sHelper;
	static final Map<Class<?>, TypeSerializer> sParsers = new HashMap<Class<?>, TypeSerializer>();
	private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<Class<?>, TableInfo>();

	private Cache() {
	}

	public static SQLiteDatabase openDatabase() {
		return sHelper.getWritableDatabase();
	}

	public static Context getContext() {
		return sContext;
	}

	public static TypeSerializer getParserForType(Class<?> type) {
		return sParsers.get(type);
	}

	public static String getTableName(Class<?> type) {
		return getTableInfo(type).getTableName();
	}

	static synchronized TableInfo getTableInfo(Class<?> type) {
		TableInfo info = sTableInfos.get(type);
		if (info == null)
			sTableInfos.put(type, info = new TableInfo(type));
		return info;
	}

	/** No entity cache is kept (every load reads the row), so there is nothing to clear. */
	public static void clear() {
	}

	/** A value as stored and bound: serialized, a Model as its Id, an enum as its name, Boolean as 1/0. */
	public static Object toSql(Object value) {
		if (value == null)
			return null;
		TypeSerializer serializer = getParserForType(value.getClass());
		if (serializer != null)
			value = serializer.serialize(value);
		if (value instanceof Model)
			return ((Model) value).getId();
		if (value instanceof Enum)
			return ((Enum<?>) value).name();
		if (value instanceof Boolean)
			return (Boolean) value ? 1L : 0L;
		return value;
	}

	/** Tells observers of the table's Uri (and of the row's, when id is given) that it changed. */
	public static void notifyChange(Class<? extends Model> type, Long id) {
		sContext.getContentResolver().notifyChange(ContentProvider.createUri(type, id), null);
	}
}
