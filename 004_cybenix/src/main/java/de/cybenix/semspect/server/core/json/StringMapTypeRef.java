/*
 * Captures Map<String, String> for Jackson; exposed as BaseConverter.STRING_MAP_TYPE.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class StringMapTypeRef extends TypeReference<Map<String, String>> {
}
