/*
 * Stores Bool values as their text in a string column and rebuilds them through Bool.valueOf, with
 * null passed through both ways.
 */
package hr.pelsarix.serializer;

import com.activeandroid.serializer.TypeSerializer;

import hr.pelsarix.utils.Bool;

public class BoolTypeSerializer extends TypeSerializer {

    @Override
    public Object deserialize(Object data) {
        // Reading back works only if Bool.valueOf accepts what toString wrote.
        return data == null ? null : Bool.valueOf((String)data);
    }

    @Override
    public Class<?> getDeserializedType() {
        return Bool.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        return data == null ? null : data.toString();
    }

}
