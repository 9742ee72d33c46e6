/*
 * Writes a DTO as JSON inside a versioned envelope and reads it back. serialize wraps object and
 * version before formatting; deserialize parses the envelope and drops the version. isValid runs a
 * full typed parse, while extractVersion reads only the version through the untyped envelope and
 * the converter.
 */
package de.cybenix.semspect.server.core.filestore;

import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.TypedCodec;
import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

/**
 * Stores a DTO inside the versioned envelope {@link DTOWithFormatVersion}; the version of stored
 * content is read through the untyped envelope {@link VersionedTypeReference}.
 */
class PathRole<T extends DataTransferObject> implements Codec<T> {

    private final TypedCodec<DTOWithFormatVersion<T>> codec;
    private final BaseConverter converter;

    PathRole(TypedCodec<DTOWithFormatVersion<T>> codec, BaseConverter converter) {
        this.codec = codec;
        this.converter = converter;
    }

    @Override
    public String serialize(T object, long version) {
        return codec.format(new DTOWithFormatVersion<T>().setData(object).setFormatVersion(version));
    }

    @Override
    public T deserialize(String json) {
        return codec.parse(json).getData();
    }

    /**
     * Any RuntimeException from the full typed parse counts as invalid, and the parsed value is
     * thrown away.
     */
    @Override
    public boolean isValid(String json) {
        try {
            codec.parse(json);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public long extractVersion(String json) {
        // This goes through the converter, not the typed codec, so the data is not parsed as T.
        return converter.parse(json, new VersionedTypeReference(this)).getFormatVersion();
    }
}
