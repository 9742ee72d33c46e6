/*
 * Prepares an export of a dossier's relation details. It fetches the details through
 * DossierActions.fetchRelationDetails and derives a row count from the result's total and page
 * size. That count is paired with a stream of the result's rows in an ExportResult. get and
 * perform do the same work, so every call repeats the fetch.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;
import de.cybenix.semspect.server.core.model.query.DossierResultBuilder;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.service.graph.dossier.DossierCache;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;

import java.util.stream.Stream;

public class ExportStreamAction implements RelationHistoryAction {

    private final DossierQuery dossier;
    private final GraphDefinitionStore statsProvider;
    private final DossierCache countProvider;
    private final ConceptQuery categoryDefinition;
    private final DossierFactory sessionStore;
    private final ConnectionDossierBuilder pageProvider;
    private final Route context;

    ExportStreamAction(final DossierQuery dossier,
                       final GraphDefinitionStore statsProvider,
                       final DossierCache countProvider,
                       final ConceptQuery showCategoryDefinition,
                       final DossierFactory sessionStore,
                       final ConnectionDossierBuilder pageProvider,
                       final Route context) {
        this.dossier = dossier;
        this.statsProvider = statsProvider;
        this.countProvider = countProvider;
        categoryDefinition = showCategoryDefinition;
        this.sessionStore = sessionStore;
        this.pageProvider = pageProvider;
        this.context = context;
    }

    @Override
    public ExportResult perform() {
        // Every collaborator except countProvider is passed straight to fetchRelationDetails; the
        // action keeps none of the fetched data between calls.
        DossierResultBuilder result = DossierActions.fetchRelationDetails(dossier, sessionStore, statsProvider, categoryDefinition, pageProvider, context);
        // The count comes from countProvider rather than from counting the streamed rows, and it
        // is computed before the row stream is requested.
        final long count = countProvider.countOf(result.total(), result.pageSize());
        final Stream tuples = countProvider.streamRows(result);
        return new ExportResult(tuples, count);
    }

    @Override
    public ExportResult get() {
        return perform();
    }

}
