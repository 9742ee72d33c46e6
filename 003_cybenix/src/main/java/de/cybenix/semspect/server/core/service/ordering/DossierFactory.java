package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.LabelDossierSpec;

import java.util.Collection;

/**
 * Builds dossier specs from a category clause plus either a definition filter or a category
 * selection.
 */
public interface DossierFactory {

    /**
     * For dossiers with a given clause, accepting all definitions.
     */
    default LabelDossierSpec create(CategoryClause clause, String... extraProperties) {
        return create(clause, DefinitionFilter.acceptAll, extraProperties);
    }

    /**
     * For dossiers with a given clause and definition filter.
     * @param extraProperties may contain {@link DossierFactory#OBJECT_ID_KEY} or {@link DossierFactory#PREDECESSOR_COUNT_KEY}.
     */
    LabelDossierSpec create(CategoryClause clause, DefinitionFilter filter, String... extraProperties);

    /**
     * For dossiers with a given clause and a selection of categories.
     */
    DossierSpec<?> create(CategoryClause clause, Collection<Category2> selection, String... extraProperties);

    /**
     * Marker strings for extraProperties. A spec flag is set only when the exact string is among
     * them.
     */
    String OBJECT_ID_KEY = "GET_OBJECT_ID";
    String PREDECESSOR_COUNT_KEY = "GET_PREDECESSOR_COUNT";
}
