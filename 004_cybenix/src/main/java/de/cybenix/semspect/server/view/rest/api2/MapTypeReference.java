/*
 * Type token for a JSON object read as Map<String, Object>; held in ResponseHelpers.mapReference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReference extends TypeReference<Map<String, Object>> {
}
