/*
 * Stores an OrderStatus as its constant name in a string column and maps that name back to the
 * constant.
 */
package hr.pelsarix.serializer;

import com.activeandroid.serializer.TypeSerializer;

import hr.pelsarix.model.OrderStatus;

/**
 * Serijalizator za serijalizaciju statusa naloga u tablicama
 */
public class OrderStatusSerializer extends TypeSerializer {
    @Override
    public Object deserialize(Object data) {
        // A stored name that matches no constant makes Enum.valueOf throw
        // IllegalArgumentException, so renaming a constant breaks rows already saved.
        return data == null ? null : Enum.valueOf(OrderStatus.class, (String)data);
    }

    @Override
    public Class<?> getDeserializedType() {
        return OrderStatus.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        return data == null ? null : ((OrderStatus)data).name();
    }

}
