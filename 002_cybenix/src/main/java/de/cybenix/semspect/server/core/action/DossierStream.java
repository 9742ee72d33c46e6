/*
 * Pairs a stream of EnrichedFacetAttribute rows with a full row count by handing both to
 * StreamResult.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.EnrichedFacetAttribute;

import java.util.stream.Stream;

public class DossierStream extends StreamResult<EnrichedFacetAttribute> {

	public DossierStream(final Stream<EnrichedFacetAttribute> stream, final Long fullCount) {
		super(stream, fullCount);
	}
}
