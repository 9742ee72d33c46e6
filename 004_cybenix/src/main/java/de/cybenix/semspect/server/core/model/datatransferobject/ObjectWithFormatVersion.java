/*
 * Pairs a payload of any type T with a long format version. data is null and formatVersion is 0
 * until set through the chained setters.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public class ObjectWithFormatVersion<T> implements DataTransferObject {

    private T data;
    private long formatVersion;

    public T getData() {
        return data;
    }

    public ObjectWithFormatVersion<T> setData(T data) {
        this.data = data;
        return this;
    }

    public long getFormatVersion() {
        return formatVersion;
    }

    public ObjectWithFormatVersion<T> setFormatVersion(long formatVersion) {
        this.formatVersion = formatVersion;
        return this;
    }
}
