/*
 * Jackson type token that keeps the generic type DTOWithFormatVersion<DatabaseSerialization> at
 * runtime, which a plain class literal cannot express, so the YAML codec can decode it.
 */
package de.cybenix.semspect.server.backend.rdf.service.persistence;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;

class SerializationTypeReference extends TypeReference<DTOWithFormatVersion<DatabaseSerialization>> {
    final DatabaseSerializationStore owner;

    SerializationTypeReference(final DatabaseSerializationStore owner) {
        this.owner = owner;
    }
}
