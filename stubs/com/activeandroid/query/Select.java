// Stand-in for ActiveAndroid's Select query builder.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	private final String mColumns;

	public Select() {
		this("*");
	}

	public Select(String columns) {
		mColumns = columns;
	}

	public Select all() {
		return this;
	}

	public From from(Class<? extends Model> type) {
		return new From("SELECT " + mColumns + " FROM ", type);
	}
}
