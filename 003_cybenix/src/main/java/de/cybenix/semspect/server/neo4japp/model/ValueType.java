/*
 * Enumerates property value types as sixteen scalar constants plus one array constant per scalar,
 * each array linked to its element type. Scalars carry a null element type, and getElementType and
 * getArrayType navigate between the two halves.
 */
package de.cybenix.semspect.server.neo4japp.model;

import de.cybenix.semspect.server.core.exception.CoreException;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;

import java.util.Arrays;
import java.util.Optional;

public enum ValueType implements UndefinableKey, UndefinableDefinition {
    BOOLEAN(null, false),
    BYTE(null, false),
    SHORT(null, false),
    INT(null, false),
    LONG(null, false),
    FLOAT(null, false),
    DOUBLE(null, false),
    CHAR(null, false),
    STRING(null, false),
    POINT(null, false),
    LOCAL_DATE(null, false),
    OFFSET_TIME(null, false),
    LOCAL_TIME(null, false),
    ZONED_DATE_TIME(null, false),
    LOCAL_DATE_TIME(null, false),
    TEMPORAL_AMOUNT(null, false),

    /**
     * Array constants refer to scalar constants declared above them, which the enum constructor
     * can read because those are already initialised.
     */
    ARR_BOOLEAN(BOOLEAN, true),
    ARR_BYTE(BYTE, true),
    ARR_SHORT(SHORT, true),
    ARR_INT(INT, true),
    ARR_LONG(LONG, true),
    ARR_FLOAT(FLOAT, true),
    ARR_DOUBLE(DOUBLE, true),
    ARR_CHAR(CHAR, true),
    ARR_STRING(STRING, true),
    ARR_POINT(POINT, true),
    ARR_LOCAL_DATE(LOCAL_DATE, true),
    ARR_OFFSET_TIME(OFFSET_TIME, true),
    ARR_LOCAL_TIME(LOCAL_TIME, true),
    ARR_ZONED_DATE_TIME(ZONED_DATE_TIME, true),
    ARR_LOCAL_DATE_TIME(LOCAL_DATE_TIME, true),
    ARR_TEMPORAL_AMOUNT(TEMPORAL_AMOUNT, true);

    /**
     * Null for scalars; set only for array constants.
     */
    private final ValueType elementType;
    private final boolean array;

    ValueType(ValueType elementType, boolean array) {
        this.elementType = elementType;
        this.array = array;
    }

    /**
     * No constant is the UNDEFINED marker of either key type.
     */
    @Override
    public boolean isUndefined() {
        return false;
    }

    public boolean isArray() {
        return array;
    }

    /**
     * Empty for scalars; ARR_INT yields INT.
     */
    public Optional<ValueType> getElementType() {
        return Optional.ofNullable(elementType);
    }

    public ValueType getArrayType() {
        // Only scalars have an array counterpart, so asking an array type fails.
        if (array) {
            throw new CoreException("Do not call this method for array types. Given type was: " + this);
        }
        // Linear search for the constant whose element type is this one, so LONG finds ARR_LONG.
        // Every scalar has exactly one array constant, so the search always finds a match.
        return Arrays.stream(ValueType.values()).filter(t -> t.elementType == this).findFirst().orElseThrow(() -> new CoreException());
    }
}
