/*
 * Captures Map<String, Object> as a full generic type for Jackson conversion.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class StringObjectMapTypeRef extends TypeReference<Map<String, Object>> {

}
