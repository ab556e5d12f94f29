// Stand-in for ActiveAndroid's UtilDateSerializer: java.util.Date stored as its time in ms.
package com.activeandroid.serializer;

import java.util.Date;

public final class UtilDateSerializer extends TypeSerializer {
	public Class<?> getDeserializedType() {
		return Date.class;
	}

	public Class<?> getSerializedType() {
		return Long.class;
	}

	public Object serialize(Object data) {
		return data == null ? null : ((Date) data).getTime();
	}

	public Object deserialize(Object data) {
		return data == null ? null : new Date(((Number) data).longValue());
	}
}
