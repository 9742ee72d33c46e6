/*
 * Finds the root categories with a root filter and turns them into a CategoryForestDTO through a
 * forest mapper from the ServiceFactory. buildForest and execute return the same result.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryForestDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.expansion.FilterFactory;

import java.util.Set;

/**
 * We wrap a group of categories into a forest, so we can return it to the client
 *
 */
public class CategoryForestActionImpl implements CategoryForestAction {

    private final CategoryLabeler store;
    private final ServiceFactory serviceFactory;


    CategoryForestActionImpl(CategoryLabeler store, ServiceFactory serviceFactory) {
        this.store = store;
        this.serviceFactory = serviceFactory;
    }

    public CategoryForestDTO buildForest() {
        // The root filter is built from the same CategoryLabeler that then searches with it. The
        // raw Set of roots goes to the mapper unchanged.
        Set roots = store.findCategories(FilterFactory.forRoot(store));
        return serviceFactory
                .createCategoryForestMapper()
                .toForest(roots);
    }

    @Override
    public DataTransferObject execute() {
        return buildForest();
    }
}
