/*
 * Jackson TypeReference subclass fixing SavePath201Response as a runtime-visible conversion target
 * type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.SavePath201Response;

class SavePath201ResponseTypeReference
        extends TypeReference<SavePath201Response> {
}
