/*
 * Turns a dossier query into a dossier stream. ActionUtils builds an edge query from the query,
 * view factory and definition store. The model query then counts the entries of the edge node, and
 * the field service streams dossier builders for the edge query. The edge query's value source
 * becomes the stream's spec.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.views.ViewFactory;

import java.util.stream.Stream;

public class ObjectDossierStreamSource implements DossierStreamSource {
    private final PlainDossierQuery dossier;
    private final ModelQuery modelQuery;
    private final DefinitionStore definitionStore;
    private final DossierFieldService dossierFieldService;
    private final ViewFactory viewFactory;

    ObjectDossierStreamSource(PlainDossierQuery dossier,
            ModelQuery modelQuery,
            DefinitionStore definitionStore,
            DossierFieldService dossierFieldService,
            ViewFactory viewFactory) {
        this.dossier = dossier;
        this.modelQuery = modelQuery;
        this.definitionStore = definitionStore;
        this.dossierFieldService = dossierFieldService;
        this.viewFactory = viewFactory;
    }

    @Override
    public DossierStream getDossierStream() {
        // Each call builds a new edge query, a new count and a new stream.
        EdgeQuery edgeQuery = ActionUtils.buildConnectionModel(this.dossier, this.viewFactory, this.definitionStore);

        // The edge node is cast to CountableNode, so any other node type fails here with
        // ClassCastException. Counted first: a failed count leaves no stream open.
        Long count = this.modelQuery.countEntries(edgeQuery.getEdgeNode());

        // The stream is handed to the caller inside the DossierStream and is not closed here.
        Stream<DossierBuilder> stream = this.dossierFieldService.findDossiers(edgeQuery);

        return new DossierStream(stream, count, edgeQuery.getValueSource());
    }

    /**
     * Gives the same result as the interface's default produce().
     */
    @Override
    public Object produce() {
        return getDossierStream();
    }
}
