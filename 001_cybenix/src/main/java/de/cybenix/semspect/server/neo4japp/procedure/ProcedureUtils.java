/*
 * Static checks and conversions for procedure arguments: turning empty inputs into null,
 * validating ids and mapping id strings to object references.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.b.InvalidIdException;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.ObjectRef;

import java.util.Map;

import javax.annotation.Nullable;

class ProcedureUtils {

    static <K, V> Map<K, V> nullIfEmpty(Map<K,V> config) {
        // A null map is not accepted: isEmpty on it throws NullPointerException.
        return isEmptyMap(config) ? null : config;
    }

    /**
     * @return  null if the string is empty otherwise returns the passed value
     */
    @Nullable
    static String nullIfBlank(String s) {
        return isBlank(s) ? null : s;
    }

    static void requireNonEmptyId(String id){
        if (isBlank(id)) throw new InvalidIdException("Id  can't be empty");
    }

    /**
     * Parses only to validate: "42" and "-7" pass, while "4a", "" and null throw
     * InvalidIdException.
     */
    static void requireNumericId(String id){
        try {
            //noinspection ResultOfMethodCallIgnored
            Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new InvalidIdException("ObjectId must be a number but is " + id);
        }
    }

    static boolean isBlank(String string) {
        // Only the exact empty string counts; null gives false, and whitespace such as " " is not
        // blank.
        return "".equals(string); // works for null too
    }

    static boolean isEmptyMap(Map<?, ?> dict) {
        return dict.isEmpty();
    }

    static ObjectRef toNodeRef(String id){
        return isBlank(id) ? ContextId.EMPTY : ContextId.of(id);
    }

    /**
     * "" gives DEFAULT, EMPTY's own id gives EMPTY, anything else a new id; toNodeRef maps "" to
     * EMPTY instead.
     */
    static ObjectRef toNodeRefOrDefault(String id){
        if (isBlank(id)) return ContextId.DEFAULT;
        if (ContextId.EMPTY.getId().equals(id)) return ContextId.EMPTY;
        return ContextId.of(id);
    }
}
