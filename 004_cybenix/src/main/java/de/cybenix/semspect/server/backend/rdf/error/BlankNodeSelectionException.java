/*
 * Bad-request error whose message lists the given identifiers by their toString, separated by
 * commas.
 */
package de.cybenix.semspect.server.backend.rdf.error;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Thrown when the query path contains a selection of blank nodes.
 */
public class BlankNodeSelectionException extends BadRequestException {

   /**
    * The stream is consumed while the message is built, so the caller cannot reuse it; an empty
    * stream leaves nothing after the colon.
    */
   public BlankNodeSelectionException(Stream<Identifier> paths) {
      super(String.format(
            "The query cannot be generated because the path contains a "
                  + "selection of blank nodes. Provided selection: %s",
            paths.map(Object::toString).collect(Collectors.joining(", "))
      ));
   }
}
