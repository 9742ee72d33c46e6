/*
 * Jackson TypeReference subclass fixing DeletePathResponse as a runtime-visible conversion target
 * type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.DeletePathResponse;

class DeletePathResponseTypeReference
        extends TypeReference<DeletePathResponse> {
}
