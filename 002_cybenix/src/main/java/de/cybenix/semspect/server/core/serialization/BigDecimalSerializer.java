package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.math.BigDecimal;

import lombok.SneakyThrows;

import org.tinylog.Logger;

/**
 * Class which is used to serialize
 * {@link BigDecimal} values.
 */
class BigDecimalSerializer extends JsonSerializer<BigDecimal> {

	/**
	 * SimpleModule.addSerializer without a class argument binds this serializer through
	 * handledType, so it must not return null.
	 */
	@Override
	public Class<BigDecimal> handledType() {return BigDecimal.class;}

	/**
	 * Write a decimal to JSON, as a long if it has no fraction
	 * and fits into a long, otherwise as a double.
	 *
	 * @param value to write.
	 * @param gen target json generator.
	 * @param serializers at hand.
	 */
	@SneakyThrows
	public void writeDecimal(BigDecimal value, JsonGenerator gen, SerializerProvider serializers) {
		try {
			// This throws ArithmeticException for a non-zero fraction or a value outside the long
			// range. 2.00 is written as 2, while 2.5 and 1E+20 fall through to double.
			gen.writeNumber(value.longValueExact());
		} catch (ArithmeticException e) {
			Logger.debug("big decimal is not a long.");
			try {
				// Precision can be lost here. 0.1000000000000000055 is written as 0.1, and values
				// beyond the double range become Infinity.
				gen.writeNumber(value.doubleValue());
			} catch (ArithmeticException arithmeticException) {
				Logger.error("Can not convert value {} to long or double", value);
			}
		}
	}

	@Override
	public void serialize(BigDecimal value, JsonGenerator gen, SerializerProvider serializers) {
		writeDecimal(value, gen, serializers);
	}
}
