/*
 * Concrete Jackson TypeReference subclass naming SaveTree201Response as the conversion target
 * type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;

class SaveTreeResponseTypeRef extends TypeReference<SaveTree201Response> {

}
