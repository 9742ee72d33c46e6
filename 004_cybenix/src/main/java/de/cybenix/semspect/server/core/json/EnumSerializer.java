/*
 * Writes each enum it handles as a JSON string taken from EnumStrings.toLowerName instead of
 * Jackson's default constant name.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.cybenix.semspect.server.core.support.serialization.EnumStrings;

import java.io.IOException;

class EnumSerializer extends JsonSerializer<Enum> {
    @Override
    public Class<Enum> handledType() {
        // Registered under Enum.class so one instance covers enum values; ConverterFactory pairs
        // it with case-insensitive enum reading.
        return Enum.class;
    }

    public void writeEnum(Enum value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeString(EnumStrings.toLowerName(value));
    }

    @Override
    public void serialize(Enum value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        writeEnum(value, jgen, provider);
    }
}
