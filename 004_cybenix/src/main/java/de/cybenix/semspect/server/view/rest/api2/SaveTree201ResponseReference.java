/*
 * Type token for SaveTree201Response; held in the final field
 * ResponseHelpers.saveTree201Reference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;

class SaveTree201ResponseReference extends TypeReference<SaveTree201Response> {
}
