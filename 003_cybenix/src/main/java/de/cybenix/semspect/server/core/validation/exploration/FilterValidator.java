/*
 * Checks that every filter in a saved exploration's tree state refers to a resolvable field.
 * Filters on tree nodes are resolved against the field store, and filters on expansions against
 * the column store, each through a fresh ColumnFilterVisitor. A lookup that raises
 * DatabaseElementNotFoundException aborts the walk and is rethrown as DeletedResourceException
 * naming the element.
 */
package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.DeletedResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.dossier.cache.DefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;

import java.util.Collection;

public class FilterValidator implements ExplorationValidator {

    private final Store fieldStore;
    private final GraphDefinitionStore columnStore;

    FilterValidator(final Store fieldStore, final GraphDefinitionStore columnStore) {
        this.fieldStore = fieldStore;
        this.columnStore = columnStore;
    }

    /**
     * Ensure that all fields referenced in filters can be resolved to existing fields.
     *
     * @param exploration The exploration to be stored.
     * @throws DeletedResourceException If a field can not be resolved.
     */
    public void checkFilters(final SavedExplorationDTO exploration) {
        // Node filters are checked before expansion filters, and the first unresolvable reference
        // stops both walks, so later references are never looked up.
        try {
            exploration.getState().streamDepthFirst()
                    .map(TreeStateNodeDTO::getFilter)
                    .flatMap(Collection::stream)
                    .forEach(this::checkStateFilters);

            exploration.getState().streamExpansionsDepthFirst()
                    .map(TreeStateExpansionDTO::getFilter)
                    .flatMap(Collection::stream)
                    .forEach(this::checkExpansionFilters);
        } catch (final DatabaseElementNotFoundException ex) {
            // Only the first missing element is reported, as the value returned by getElement,
            // inside a message of the form "The column … is no longer available."
            throw new DeletedResourceException("The column " + ex.getElement() + " is no longer available.");
        }
    }

    private void checkExpansionFilters(AbstractFilterDTO filter) {
        this.checkFilter(filter, this.columnStore);
    }

    private void checkStateFilters(AbstractFilterDTO filter) {
        this.checkFilter(filter, this.fieldStore);
    }

    /**
     * A new visitor is built for each filter, so it carries the store that matches the filter's
     * position in the tree.
     */
    private void checkFilter(AbstractFilterDTO filter, DefinitionStore<?,?> definitionStore) {
        filter.accept(new ColumnFilterVisitor(this, definitionStore));
    }

    @Override
    public void verify(final SavedExplorationDTO exploration) {
        checkFilters(exploration);
    }
}
