package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.views.ViewFactory;

import java.util.stream.Stream;

/**
 * Builds the dossier stream for a dossier item from one edge query.
 */
public class ObjectDossierStreamSource implements DossierStreamSource {
    private final PlainDossierQuery dossier;
    private final ModelQuery countService;
    private final DefinitionStore categoryStore;
    private final DossierFieldService streamer;
    private final ViewFactory indexStore;

    ObjectDossierStreamSource(PlainDossierQuery dossier,
            ModelQuery countService,
            DefinitionStore categoryStore,
            DossierFieldService streamer,
            ViewFactory indexStore) {
        this.dossier = dossier;
        this.countService = countService;
        this.categoryStore = categoryStore;
        this.streamer = streamer;
        this.indexStore = indexStore;
    }

    @Override
    public DossierStream getDossierStream() {
        // One edge query drives the stream, the count and the spec, so all three describe the same
        // selection.
        EdgeQuery edgeQuery = ActionUtils.buildConnectionModel(this.dossier, this.indexStore, this.categoryStore);

        // The edge node is cast to CountableNode, so any other node type fails here with
        // ClassCastException. Counted first: a failed count leaves no stream open.
        Long count = this.countService.countEntries(edgeQuery.getEdgeNode());

        Stream<DossierBuilder> stream = this.streamer.findDossiers(edgeQuery);

        return new DossierStream(stream, count, edgeQuery.getValueSource());
    }

    /**
     * Same result as the interface default.
     */
    @Override
    public Object produce() {
        return getDossierStream();
    }
}
