// Stand-in for ActiveAndroid's From: the table part of a Select, Delete or Count, and running it.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
	private final String mStart; // null for a Delete
	private final Class<? extends Model> mType;
	private final StringBuilder mFrom;
	private String mWhere;
	private String mGroupBy;
	private String mOrderBy;
	private final List<Object> mArgs = new ArrayList<Object>();

	From(String start, Class<? extends Model> type) {
		mStart = start;
		mType = type;
		mFrom = new StringBuilder(Cache.getTableName(type));
	}

	public From as(String alias) {
		mFrom.append(' ').append(alias);
		return this;
	}

	public From join(Class<? extends Model> type) {
		mFrom.append(" JOIN ").append(Cache.getTableName(type));
		return this;
	}

	public From on(String on) {
		mFrom.append(" ON ").append(on);
		return this;
	}

	/** A second where is ANDed to the first. */
	public From where(String where, Object... args) {
		mWhere = mWhere == null ? where : "(" + mWhere + ") AND (" + where + ")";
		mArgs.addAll(Arrays.asList(args));
		return this;
	}

	public From groupBy(String groupBy) {
		mGroupBy = groupBy;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	private String sql(String start) {
		return start + mFrom + (mWhere == null ? "" : " WHERE " + mWhere)
				+ (mGroupBy == null ? "" : " GROUP BY " + mGroupBy) + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy);
	}

	static Object[] bind(Object[] args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = Cache.toSql(args[i]);
		return values;
	}

	/** The rows as models; on a Delete it deletes the matched rows and returns an empty list. */
	public <T extends Model> List<T> execute() {
		return rows("");
	}

	/** The first row, or null; on a Delete, as the library's, it deletes the first matched row and fails when none matches. */
	public <T extends Model> T executeSingle() {
		if (mStart == null) {
			new From("SELECT * FROM ", mType).where(mWhere == null ? "1" : mWhere, mArgs.toArray()).<Model>executeSingle().delete();
			return null;
		}
		List<T> rows = rows(" LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public <T extends Model> List<T> executeUnion() {
		return execute();
	}

	public long count() {
		Cursor cursor = Cache.openDatabase().rawQuery(sql("SELECT COUNT(*) FROM "), strings());
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private String[] strings() {
		Object[] values = bind(mArgs.toArray());
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++)
			strings[i] = String.valueOf(values[i]);
		return strings;
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> rows(String limit) {
		List<T> rows = new ArrayList<T>();
		if (mStart == null) {
			Cache.openDatabase().execSQL(sql("DELETE FROM "), bind(mArgs.toArray()));
			Cache.notifyChange(mType, null);
			return rows;
		}
		Cursor cursor = Cache.openDatabase().rawQuery(sql(mStart) + limit, strings());
		try {
			while (cursor.moveToNext()) {
				T row = (T) mType.newInstance();
				row.loadFromCursor(cursor);
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}
}
