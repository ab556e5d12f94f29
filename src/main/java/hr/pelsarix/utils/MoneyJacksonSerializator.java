/*
 * Writes Money to JSON as an object with four fields: the amount in whole cents, the formatted
 * amount, the currency, and the full text. For example, 1234.5 kn gives 123450, "1.234,50", "kn"
 * and "1.234,50 kn".
 */
package hr.pelsarix.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class MoneyJacksonSerializator extends JsonSerializer<Money> {

	@Override
	public void serialize(Money value, JsonGenerator generator, SerializerProvider serializer) throws IOException {
		generator.writeStartObject();
		
		generator.writeNumberField("amount", value.getAmountCents());
		generator.writeStringField("amountWithoutCurrency", value.toStringAmount());
		generator.writeStringField("currency", value.getCurrency());
		generator.writeStringField("title", value.toString());
		
		generator.writeEndObject();
	}

}
