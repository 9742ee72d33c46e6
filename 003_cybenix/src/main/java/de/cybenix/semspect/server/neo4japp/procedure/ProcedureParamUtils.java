/*
 * Small checks and conversions for procedure string and map parameters, where the empty string ""
 * is treated as an absent value.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Map;

import javax.annotation.Nullable;

class ProcedureParamUtils {

	static <K, V> Map<K, V> nullIfEmptyMap(Map<K, V> map) {
		return isEmptyMap(map) ? null : map;
	}

	static @Nullable String nullIfEmptyString(String string) {
		return isEmptyString(string) ? null : string;
	}

	static void requireId(String id) {
		if (isEmptyString(id)) {
			throw new BadRequestException("Id  can't be empty");
		}
	}

	static void requireNumericId(String id) {
		try {
			// "42" and "-7" pass, while "4.2" and "abc" fail; a null id also fails and is reported
			// as "null".
			Long.parseLong(id);
		} catch (NumberFormatException e) {
			throw new BadRequestException("ObjectId must be a number but is " + id);
		}
	}

	static boolean isEmptyString(String string) {
		// Only "" counts as empty; null and blank strings such as " " do not, so requireId accepts
		// null.
		return "".equals(string);
	}

	static boolean isEmptyMap(Map<?, ?> map) {
		return map.isEmpty();
	}

	static DataVersionId toModelId(String modelId) {
		// "" maps to IGNORE here but to INVALID in toModelIdOrDefault.
		return isEmptyString(modelId) ? ModelFactory.IGNORE : ModelFactory.dataVersionIdOf(modelId);
	}

	static DataVersionId toModelIdOrDefault(String modelId) {
		if (isEmptyString(modelId)) {
			return ModelFactory.INVALID;
		}
		if (ModelFactory.IGNORE.asString().equals(modelId)) {
			return ModelFactory.IGNORE;
		}
		return ModelFactory.dataVersionIdOf(modelId);
	}

}
