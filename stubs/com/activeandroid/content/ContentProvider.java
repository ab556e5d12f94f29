// Stand-in for ActiveAndroid's ContentProvider: only the table Uris that observers watch.
package com.activeandroid.content;

import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class ContentProvider {
	private ContentProvider() {
	}

	/** content://<package>/<table>[/<id>] */
	public static Uri createUri(Class<? extends Model> type, Long id) {
		return Uri.parse("content://" + Cache.getContext().getPackageName() + "/"
				+ Cache.getTableName(type).toLowerCase() + (id != null ? "/" + id : ""));
	}
}
