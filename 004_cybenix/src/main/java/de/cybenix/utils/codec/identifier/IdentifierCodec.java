package de.cybenix.utils.codec.identifier;

/**
 * Encodes the identifiers held by transferred objects for the client and decodes them again.
 * encodeIdentifiers and decodeIdentifiers change the marked fields of the object graph in place and
 * return the same object; decodeIdentifier decodes one identifier.
 */
public interface IdentifierCodec {

    Object encodeIdentifiers(Object input);

    <T> T decodeIdentifiers(T input);

    /**
     * Throws IllegalArgumentException when the value is no encoded identifier.
     */
    String decodeIdentifier(String value);
}
