/*
 * Converts attribute types to and from strings, supporting only datatype attribute types backed by
 * a PropertyType enum constant. The untyped serialize and parse methods cast their argument and
 * delegate to the typed ones.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.rdf.model.types.PropertyType;
import de.cybenix.semspect.server.backend.rdf.attributes.types.DatatypeAttributeType;
import de.cybenix.semspect.server.core.exceptions.UnknownAttributeTypeException;
import de.cybenix.semspect.server.core.services.conversion.TypeConverter;
import de.cybenix.semspect.server.core.model.dossier.definition.AttributeType;
import de.cybenix.semspect.server.core.serialization.enums.EnumSerializer;

public class AttributeTypeConverter implements TypeConverter {
    public static TypeConverter create() {
        return new AttributeTypeConverter();
    }

    /**
     * An IllegalArgumentException from parsing the enum name is turned into
     * UnknownAttributeTypeException, which carries the input string.
     */
    public AttributeType parseAttributeType(String serialized) {
        try {
            var datatype = EnumSerializer.parse(serialized, PropertyType.class);
            return new DatatypeAttributeType(datatype);
        } catch (IllegalArgumentException ex) {
            throw new UnknownAttributeTypeException("Unknown attribute type: " + serialized);
        }
    }

    /**
     * Any type other than DatatypeAttributeType is rejected through castOrThrow with an
     * UnknownAttributeTypeException naming its runtime class.
     */
    public String serializeAttributeType(AttributeType type) {
        var prop = type.castOrThrow(
                DatatypeAttributeType.class,
                () -> new UnknownAttributeTypeException("Unknown attribute type " + type.getClass()));
        return EnumSerializer.format(prop.getPropertyType());
    }

    @Override
    public Object serialize(Object obj) {
        return serializeAttributeType((AttributeType) obj);
    }

    /**
     * A non-String argument fails with ClassCastException before any parsing happens.
     */
    @Override
    public Object parse(Object obj) {
        return parseAttributeType((String) obj);
    }
}
