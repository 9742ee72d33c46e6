/*
 * Jackson type token for ObjectWithFormatVersion<?>, captured by subclassing TypeReference, that
 * also keeps its PathRole owner.
 */
package de.cybenix.semspect.server.core.filestore;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.ObjectWithFormatVersion;

class VersionedTypeReference extends TypeReference<ObjectWithFormatVersion<?>> {

    final PathRole owner;

    VersionedTypeReference(PathRole owner) {
        this.owner = owner;
    }
}
