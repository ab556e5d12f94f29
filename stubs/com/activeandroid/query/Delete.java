// Stand-in for ActiveAndroid's Delete query builder.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> type) {
		return new From(null, type);
	}
}
