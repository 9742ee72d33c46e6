/*
 * Jackson type token for ObjectWithFormatVersion with any payload, holding the DtoCodec passed at
 * construction.
 */
package de.cybenix.semspect.server.core.persistence;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.ObjectWithFormatVersion;

class FormatVersionTypeRef extends TypeReference<ObjectWithFormatVersion<?>> {

  final DtoCodec owner;

  FormatVersionTypeRef(DtoCodec owner) {this.owner = owner;}
}
