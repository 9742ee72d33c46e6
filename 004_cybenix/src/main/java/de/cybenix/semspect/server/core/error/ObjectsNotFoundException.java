/*
 * Lookup failure for a set of missing object sequence numbers. It stores the set both as the
 * element and for getMissingObjects, and builds a short readable message.
 */
package de.cybenix.semspect.server.core.error;

import java.util.Set;
import java.util.stream.Collectors;

public class ObjectsNotFoundException extends ElementLookupException {
    private final Set<String> missingObjects;

    public ObjectsNotFoundException(Set<String> missingObjectSequenceNumbers) {
        super(missingObjectSequenceNumbers, buildMessage(missingObjectSequenceNumbers));
        missingObjects = missingObjectSequenceNumbers;

    }

    public Set<String> getMissingObjects() {
        return missingObjects;
    }

    /**
     * With one entry the message is Object '7' not found. With more, at most five entries in
     * string order are quoted and joined, and ", ..." is appended past five; {"3","1","2"} gives
     * Objects not found: '1', '2', '3'. An empty set gives just the prefix.
     */
    private static String buildMessage(Set<String> missingObjectSequenceNumbers) {
        if (missingObjectSequenceNumbers.size() == 1)
            return "Object '" + missingObjectSequenceNumbers.iterator().next() + "' not found";
        String message = "Objects not found: " +
                missingObjectSequenceNumbers.stream()
                .sorted()
                .limit(5)
                .map(s -> "'" + s + "'")
                .collect(Collectors.joining(", "));
        if (missingObjectSequenceNumbers.size() <= 5)
            return message;
        else
            return message + ", ...";
    }
}
