/*
 * Walks one filter and looks up each field id it names in the definition store given at
 * construction, so an unknown reference surfaces as whatever exception that store's lookup raises.
 * The lookup results are ignored, and each visit returns the Void result.
 */
package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.FilterVisitor;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.dossier.cache.DefinitionStore;
import de.cybenix.semspect.server.core.util.Nothing;

class ColumnFilterVisitor implements FilterVisitor<Void> {

    /**
     * Store the ids are resolved against; FilterValidator passes either its field store or its
     * column store, depending on where the filter sits in the tree.
     */
    final DefinitionStore columnStore;
    final FilterValidator owner;

    ColumnFilterVisitor(FilterValidator owner, DefinitionStore definitionStore) {
        this.owner = owner;
        this.columnStore = definitionStore;
    }

    @Override
    public Void visit(AbstractFilterDTO filter) {
        // Re-dispatches through accept so the concrete filter type picks the matching overload
        // below.
        return filter.accept(this);
    }

    @Override
    public Void visit(MultiColumnFilterDTO filter) {
        filter.getFieldId()
                .forEach(this.columnStore::getByName);

        return Nothing.nothing();
    }

    @Override
    public Void visit(SingleColumnFilterDTO filter) {
        columnStore.getByName(filter.getFieldId());
        return Nothing.nothing();
    }
}
