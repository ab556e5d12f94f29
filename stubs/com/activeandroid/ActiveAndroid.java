// Stand-in for ActiveAndroid's entry point: opens the database from the manifest's meta-data
// (AA_DB_NAME, AA_DB_VERSION, AA_MODELS, AA_SERIALIZERS) and creates the model tables.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.serializer.UtilDateSerializer;

import java.lang.reflect.Field;

public final class ActiveAndroid {
	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta == null)
				meta = new Bundle();
			Cache.sContext = context;
			Cache.sParsers.clear();
			Cache.sParsers.put(java.util.Date.class, new UtilDateSerializer());
			for (String name : list(meta, "AA_SERIALIZERS")) {
				TypeSerializer serializer = (TypeSerializer) Class.forName(name).newInstance();
				Cache.sParsers.put(serializer.getDeserializedType(), serializer);
			}
			if (Cache.sHelper != null)
				Cache.sHelper.close();
			Cache.sHelper = new SQLiteOpenHelper(context, get(meta, "AA_DB_NAME", "Application.db"), null,
					Integer.parseInt(get(meta, "AA_DB_VERSION", "1"))) {
				public void onCreate(SQLiteDatabase db) {
				}

				// Does nothing on a version change, unlike ActiveAndroid, which runs the migration
				// scripts from assets.
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			SQLiteDatabase db = Cache.openDatabase();
			// Tables are made only for the classes named in AA_MODELS, and none are made when it
			// is unset, whereas ActiveAndroid then finds the Model subclasses itself.
			for (String name : list(meta, "AA_MODELS"))
				createTable(db, Class.forName(name));
		} catch (Exception e) {
			throw new RuntimeException("ActiveAndroid initialization failed", e);
		}
	}

	private static String get(Bundle meta, String key, String def) {
		Object value = meta.get(key);
		return value == null ? def : value.toString();
	}

	private static String[] list(Bundle meta, String key) {
		String value = get(meta, key, "").trim();
		return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
	}

	private static void createTable(SQLiteDatabase db, Class<?> type) {
		TableInfo info = Cache.getTableInfo(type);
		String table = info.getTableName();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : info.getFields()) {
			if (!"Id".equals(info.getColumnName(field)))
				sql.append(", ").append(info.getColumnName(field)).append(' ').append(sqlType(field.getType()));
		}
		db.execSQL(sql.append(')').toString());
		for (Field field : info.getFields()) {
			String column = info.getColumnName(field);
			if (field.getAnnotation(Column.class).index())
				db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + column + " ON " + table + " (" + column + ")");
		}
	}

	private static String sqlType(Class<?> type) {
		TypeSerializer serializer = Cache.getParserForType(type);
		if (serializer != null)
			type = serializer.getSerializedType();
		if (type == Float.class || type == float.class || type == Double.class || type == double.class)
			return "REAL";
		if (type == String.class || type == Character.class || type == char.class || type.isEnum())
			return "TEXT";
		if (type == byte[].class)
			return "BLOB";
		return "INTEGER"; // whole numbers, Boolean, and a Model's Id
	}

	public static void beginTransaction() {
		Cache.openDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		Cache.openDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		Cache.openDatabase().endTransaction();
	}

	public static void clearCache() {
		Cache.clear();
	}
}
