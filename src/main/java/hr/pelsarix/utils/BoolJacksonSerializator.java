/*
 * Emits a Bool as a plain JSON boolean instead of its "D"/"N" text.
 */
package hr.pelsarix.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class BoolJacksonSerializator extends JsonSerializer<Bool> {

	@Override
	public void serialize(Bool value, JsonGenerator generator, SerializerProvider serializer) throws IOException {
		generator.writeBoolean(value.booleanValue());
	}

}
