package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.DeletedResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;

public class RelationValidator implements ExplorationValidator {

    /* Methods for retrieving data necessary for validation. */
    private final RelationGraph relationStore;

    RelationValidator(final RelationGraph relationStore) {
        this.relationStore = relationStore;
    }


    /**
     * Ensure that a relation referenced in a node-relation expansion pair can be resolved to existing relations.
     *
     * @param exploration The exploration to be stored.
     * @throws DeletedResourceException If a relation can not be resolved.
     */
    public void checkRelations(final SavedExplorationDTO exploration) {
        try {
            // Only expansions are walked, since relations appear there. The super-relation lookup
            // serves as an existence check and its result is discarded.
            exploration.getState().streamExpansionsDepthFirst()
                .map(TreeStateExpansionDTO::getRelation)
                .map(TreeStateExpansionDTO.RelationDTO::getId)
                .forEach(relationStore::getSuperRelations);
        } catch (final DatabaseElementNotFoundException ex) {
            // The first unknown relation id is reported; later ones are not checked.
            throw new DeletedResourceException("The relation " + ex.getElement() + " is no longer available.");
        }
    }

    @Override
    public void verify(final SavedExplorationDTO exploration) {
        checkRelations(exploration);
    }
}
