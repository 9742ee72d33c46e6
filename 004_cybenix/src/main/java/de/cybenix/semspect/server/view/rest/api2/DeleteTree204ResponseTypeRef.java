/*
 * Names DeleteTree204Response as a Jackson TypeReference; subclassing keeps the type argument at
 * runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.DeleteTree204Response;

class DeleteTree204ResponseTypeRef extends TypeReference<DeleteTree204Response> {
}
