/*
 * Enumerates the value types of Neo4j properties as constants: scalars, vector types, and arrays
 * that each point to their scalar element type. Each constant carries an array flag and a vector
 * flag plus optional display, Java package, Java class and Cypher names, which only the vector
 * constants fill in. The static BY_JAVA_NAME map is built from those Java names after all
 * constants exist, so the class name of a runtime value can be turned back into its constant; two
 * constants with the same package and class would make that collector throw and the enum fail to
 * load. DossierValueTypeResolver reads isArray and getElementType to classify arrays by their
 * element type.
 */
package de.cybenix.semspect.server.neo4japp.model;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionElement;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Neo4j value types
 */
public enum NeoValueType implements DefinitionElement {
    /**
     * Scalar constants have no element type and no names, so BY_JAVA_NAME never contains them and
     * getJavaClassName returns null for them.
     */
    BOOLEAN                          (null, false, false),
    BYTE                             (null, false, false),
    SHORT                            (null, false, false),
    INT                              (null, false, false),
    LONG                             (null, false, false),
    FLOAT                            (null, false, false),
    DOUBLE                           (null, false, false),
    CHAR                             (null, false, false),
    STRING                           (null, false, false),
    POINT                            (null, false, false),
    LOCAL_DATE                       (null, false, false),
    OFFSET_TIME                      (null, false, false),
    LOCAL_TIME                       (null, false, false),
    ZONED_DATE_TIME                  (null, false, false),
    LOCAL_DATE_TIME                  (null, false, false),
    TEMPORAL_AMOUNT                  (null, false, false),
    /**
     * Vector constants are not arrays and have no element type; they are the only constants with a
     * Java class, so VECTOR_FLOAT32, for example, is keyed as
     * "org.neo4j.values.storable.Float32Vector". The display name uses angle brackets while the
     * Cypher name uses square brackets.
     */
    VECTOR_FLOAT32                   (null, false, true , "VECTOR<FLOAT32>"  , "org.neo4j.values.storable", "Float32Vector" , "VECTOR[FLOAT32]"),
    VECTOR_FLOAT64                   (null, false, true , "VECTOR<FLOAT64>"  , "org.neo4j.values.storable", "Float64Vector" , "VECTOR[FLOAT64]"),
    VECTOR_INTEGER8                  (null, false, true , "VECTOR<INTEGER8>" , "org.neo4j.values.storable", "Int8Vector"    , "VECTOR[INTEGER8]"),
    VECTOR_INTEGER16                 (null, false, true , "VECTOR<INTEGER16>", "org.neo4j.values.storable", "Int16Vector"   , "VECTOR[INTEGER16]"),
    VECTOR_INTEGER32                 (null, false, true , "VECTOR<INTEGER32>", "org.neo4j.values.storable", "Int32Vector"   , "VECTOR[INTEGER32]"),
    VECTOR_INTEGER64                 (null, false, true , "VECTOR<INTEGER64>", "org.neo4j.values.storable", "Int64Vector"   , "VECTOR[INTEGER64]"),
    /**
     * Array constants must stay after the scalars they reference, because an enum constant may not
     * name a later constant in its arguments. Every array constant gives a non-null element type.
     */
    ARR_BOOLEAN            (BOOLEAN, true, false),
    ARR_BYTE                (BYTE, true, false),
    ARR_SHORT              (SHORT, true, false),
    ARR_INT                  (INT, true, false),
    ARR_LONG                (LONG, true, false),
    ARR_FLOAT              (FLOAT, true, false),
    ARR_DOUBLE            (DOUBLE, true, false),
    ARR_CHAR                (CHAR, true, false),
    ARR_STRING            (STRING, true, false),
    ARR_POINT              (POINT, true, false),
    ARR_LOCAL_DATE    (LOCAL_DATE, true, false),
    ARR_OFFSET_TIME  (OFFSET_TIME, true, false),
    ARR_LOCAL_TIME    (LOCAL_TIME, true, false),
    ARR_ZONED_DATE_TIME(ZONED_DATE_TIME, true, false),
    ARR_LOCAL_DATE_TIME(LOCAL_DATE_TIME, true, false),
    ARR_TEMPORAL_AMOUNT(TEMPORAL_AMOUNT, true, false);

    /**
     * Null for every non-array constant; getElementType wraps it in an Optional.
     */
    private final NeoValueType elementType;
    private final boolean array;
    private final boolean vector;
    @Nullable private final String displayName;
    @Nullable private final String javaPackage;
    @Nullable private final String javaClassName;
    @Nullable private final String cypherName;

    NeoValueType(@Nullable NeoValueType elementType, boolean array, boolean vector) {
        this(elementType, array, vector, null, null, null, null);
    }
    NeoValueType(@Nullable NeoValueType elementType, boolean array, boolean vector, @Nullable String displayName, @Nullable String javaPackage, @Nullable String javaClassName, @Nullable String cypherName) {
        this.elementType = elementType;
        this.array = array;
        this.vector = vector;

        this.displayName = displayName;

        // Package and class name must be both set or both null; a mismatch throws while the enum
        // class initializes, so the whole type fails to load. Because of this pairing,
        // BY_JAVA_NAME never builds a key that starts with "null.".
        if (!((javaPackage == null) == (javaClassName == null))) {
            throw new UnsupportedQueryException();
        }
        this.javaPackage = javaPackage;
        this.javaClassName = javaClassName;
        this.cypherName = cypherName;
    }

    public boolean isArray() {
        return this.array;
    }

    /**
     * Empty for scalar and vector constants, present only for the ARR_ constants.
     */
    public Optional<NeoValueType> getElementType() {
        return Optional.ofNullable(this.elementType);
    }

    /**
     * Vectors and arrays are kept apart: no constant sets both flags.
     */
    public boolean isVector() {
        return this.vector;
    }

    /**
     * Set only for vector constants, such as "VECTOR<FLOAT64>" for VECTOR_FLOAT64.
     */
    public @Nullable String getDisplayName() {
        return displayName;
    }

    /**
     * The package of the java class of this type. Can be null even if the type
     * is not an array or vector.
     * Check for {@link #getJavaClassName}.
     */
    public @Nullable String getJavaPackage() {
        return this.javaPackage;
    }

    /**
     * The name of the java class of this type without Package.
     * Can be null even if the type is not an array or vector.
     */
    public @Nullable String getJavaClassName() {
        return this.javaClassName;
    }

    /**
     * Set only for vector constants, such as "VECTOR[INTEGER8]" for VECTOR_INTEGER8; null for
     * every other constant.
     */
    public @Nullable String getCypherName() {
        return this.cypherName;
    }

    //---- static members ----//

    /**
     * Access this map to determine the {@link NeoValueType} of a given java object
     * by the fully qualified name of its class.
     */
    public static final Map<String, NeoValueType> BY_JAVA_NAME =
            Arrays.stream(NeoValueType.values())
            .filter(e -> e.getJavaClassName() != null)
            .collect(Collectors.toUnmodifiableMap(
                    e -> e.getJavaPackage() + "." + e.getJavaClassName(),
                    e -> e));
}
