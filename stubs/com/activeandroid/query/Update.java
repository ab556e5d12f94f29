// Stand-in for ActiveAndroid's Update query builder.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Update {
	private final Class<? extends Model> mType;
	private String mSet;
	private String mWhere;
	private Object[] mArgs = new Object[0];

	public Update(Class<? extends Model> type) {
		mType = type;
	}

	/**
	 * The library's set returns a Set builder; this stub returns this Update.
	 */
	public Update set(String set) {
		mSet = set;
		return this;
	}

	public Update where(String where, Object... args) {
		mWhere = where;
		mArgs = args;
		return this;
	}

	public void execute() {
		Cache.openDatabase().execSQL("UPDATE " + Cache.getTableName(mType) + " SET " + mSet
				+ (mWhere == null ? "" : " WHERE " + mWhere), From.bind(mArgs));
		Cache.notifyChange(mType, null);
	}
}
