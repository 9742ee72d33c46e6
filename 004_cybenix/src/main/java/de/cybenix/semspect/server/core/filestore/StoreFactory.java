/*
 * Builds the Codec used by the file stores from a BaseConverter.
 */
package de.cybenix.semspect.server.core.filestore;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.TypedCodec;

public class StoreFactory {

    /**
     * Initializes a new codec.
     */
    public static <T extends DataTransferObject> Codec<T> createCodec(BaseConverter converter, TypeReference<DTOWithFormatVersion<T>> initialFormatVersion) {

        // The converter gives a typed codec for the value wrapped with its format version;
        // PathRole joins that codec with the converter and serves as the Codec for T.
        TypedCodec<DTOWithFormatVersion<T>> codec = converter.codecFor(initialFormatVersion);

        return new PathRole(codec, converter);
    }

    private static <T extends DataTransferObject> T parse(TypedCodec<T> converter, String content) {
        return converter.parse(content);
    }
}
