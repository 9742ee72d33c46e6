/*
 * Writes BigDecimal values as JSON numbers in a narrower form: a long when the value is an exact
 * integer, otherwise a double, so 12.00 becomes 12 and 12.5 becomes 12.5.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;

import org.tinylog.Logger;

class BigDecimalSerializer extends JsonSerializer<BigDecimal> {
    @Override
    public Class<BigDecimal> handledType() {
        return BigDecimal.class;
    }

    public void writeDecimal(BigDecimal value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // longValueExact throws when the value has a nonzero fraction or lies outside the long
        // range; that exception sends the value to the double path, with only a debug log.
        try {
            // write as long if exact, otherwise fall back to double
            jgen.writeNumber(value.longValueExact());
        } catch (ArithmeticException e) {
            Logger.debug("big decimal is not a long.");
            try {
                jgen.writeNumber(value.doubleValue());
            } catch (ArithmeticException ae) {
                Logger.error("Can not convert value {} to long or double", value);
            }
        }
    }

    @Override
    public void serialize(BigDecimal value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        writeDecimal(value, jgen, provider);
    }
}
