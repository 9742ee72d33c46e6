/*
 * Extends the DTO produced by an ObjectDtoConverter with predecessor information. The predecessor
 * count is always set, and the predecessor ids are added unless that option has been switched off.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.entry.CountedPredecessors;

import java.util.stream.Collectors;

public class SemspectObjectMapper implements DtoConverter {
    private final ObjectDtoConverter objectDtoFactory;
    /**
     * Defaults to true and is changed only through setIncludePredecessorIds.
     */
    private boolean includePredecessorIds = true;

    SemspectObjectMapper(ObjectDtoConverter objectDtoFactory) {
        this.objectDtoFactory = objectDtoFactory;
    }

    public SemspectObjectDTO toDto(CountedPredecessors countedPredecessors) {
        SemspectObjectDTO descriptor = objectDtoFactory.toDto(countedPredecessors);

        descriptor.setPredecessorCount(countedPredecessors.getPredecessorCount());

        // Included ids are turned into strings in the order the stream delivers them.
        if (includePredecessorIds) {
            descriptor.setPredecessorIds(countedPredecessors.streamPredecessors()
                    .map(Identifier::asString)
                    .collect(Collectors.toList()));
        }

        return descriptor;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    SemspectObjectMapper setIncludePredecessorIds(boolean includePredecessorIds) {
        this.includePredecessorIds = includePredecessorIds;
        return this;
    }

    @Override
    public Object apply(Object o) {
        return toDto((CountedPredecessors) o);
    }
}
