// Stand-in for ActiveAndroid's ReflectionUtils.
package com.activeandroid.util;

import com.activeandroid.Model;

public final class ReflectionUtils {
	private ReflectionUtils() {
	}

	public static boolean isModel(Class<?> type) {
		return isSubclassOf(type, Model.class);
	}

	public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {
		// Also true when type is superClass itself, unlike the library.
		return superClass.isAssignableFrom(type);
	}
}
