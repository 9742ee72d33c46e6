/*
 * Confirms that each relation used by an expansion of a saved exploration's tree state is still
 * known to the relation graph, looked up by the relation's id through requireByName. Expansions
 * are visited depth-first, and the first ElementLookupException ends the check as a
 * GoneResourceException naming the relation.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.GoneResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;

public class RelationVerifier implements ExplorationVerifier {
	private final RelationGraph relationChecker;

	/**
	 * Package-private; created by ExplorationVerifierFactory.relationVerifier.
	 */
	RelationVerifier(final RelationGraph relationChecker) {
		this.relationChecker = relationChecker;
	}

	public void verifyRelations(final SavedExplorationDTO value) {
		try {
			value.getState().streamExpansionsDepthFirst()
					.map(TreeStateExpansionDTO::getRelation)
					.map(TreeStateExpansionDTO.RelationDTO::getId)
					.forEach(relationChecker::requireByName);
		}
		catch (final ElementLookupException ex) {
			throw new GoneResourceException("The relation " + ex.getElement()
					+ " is no longer available.");
		}
	}

	@Override
	public void verify(final SavedExplorationDTO value) {
		verifyRelations(value);
	}
}
