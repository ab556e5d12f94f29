// Stand-in for ActiveAndroid's TableInfo: a model's table name and its mapped fields.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
	private final String mTableName;
	private final Map<Field, String> mColumns = new LinkedHashMap<Field, String>();

	TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		mTableName = table != null ? table.name() : type.getSimpleName();
		// every @Column field, superclasses included (Model's mId is the "Id" column)
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					field.setAccessible(true);
					mColumns.put(field, column.name());
				}
			}
		}
	}

	public String getTableName() {
		return mTableName;
	}

	public Collection<Field> getFields() {
		return mColumns.keySet();
	}

	public String getColumnName(Field field) {
		return mColumns.get(field);
	}
}
