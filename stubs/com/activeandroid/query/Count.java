// Stand-in for ActiveAndroid's Count query builder (the project's ActiveAndroid has one).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Count {
	public From from(Class<? extends Model> type) {
		return new From("SELECT COUNT(*) FROM ", type);
	}
}
