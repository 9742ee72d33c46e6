/*
 * Maps a predecessor summary to an object DTO through ObjectDtoMapper, then adds the predecessor
 * count and, when enabled, the predecessor ids as strings.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.model.summary.PredecessorSummary;

import java.util.stream.Collectors;

public class SemspectObjectDtoConverter implements StreamMapper {
	private final ObjectDtoMapper mapper;
	/**
	 * Defaults to true; while it is false, DTOs keep whatever predecessor ids the mapper set.
	 */
	private boolean includePredecessorIds = true;

    SemspectObjectDtoConverter(ObjectDtoMapper mapper) {
        this.mapper = mapper;
    }

    public SemspectObjectDTO toDto(PredecessorSummary summary) {
		SemspectObjectDTO dto = mapper.toDto(summary);

		dto.setPredecessorCount(summary.getPredecessorCount());

		if(includePredecessorIds) {
			dto.setPredecessorIds(summary.getPredecessors().map(Identifier::asString).collect(Collectors.toList()));
		}

		return dto;
	}

	/**
	 * Returns this for chaining; the flag applies to every later toDto call on this instance.
	 */
	SemspectObjectDtoConverter setIncludePredecessorIds(boolean includePredecessorIds) {
		this.includePredecessorIds = includePredecessorIds;
		return this;
	}


    @Override
    public Object apply(Object o) {
        // Other argument types fail with ClassCastException.
        return toDto((PredecessorSummary) o);
    }
}
