/*
 * Jackson TypeReference for SavePath201Response; the empty subclass body records the type
 * argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.SavePath201Response;

class SavePath201ResponseTypeRef extends TypeReference<SavePath201Response> {
}
