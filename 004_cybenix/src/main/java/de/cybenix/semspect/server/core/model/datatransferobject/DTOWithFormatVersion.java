/*
 * Pairs a data object with a long format version on top of ObjectWithFormatVersion, overriding
 * both setters only to return this type for chaining.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public class DTOWithFormatVersion<T extends DataTransferObject> extends ObjectWithFormatVersion<T> implements DataTransferObject {

    @Override
    public DTOWithFormatVersion<T> setData(T object) {
        super.setData(object);
        return this;
    }

    @Override
    public DTOWithFormatVersion<T> setFormatVersion(long formatVersion) {
        super.setFormatVersion(formatVersion);
        return this;
    }

}
