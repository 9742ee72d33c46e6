/*
 * Turns a dossier into a counted stream of result columns. It builds a PathQuery for the dossier's
 * relation through ActionUtils and collects the properties of its definitions. Then it counts the
 * matching dossiers and opens a stream of them through ConnectionLookup. Each getResult call
 * repeats all of this and returns a new ObjectCountedStream.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.query.PathQuery;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.views.ViewFactory;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Basic implementation of the ResultSupplier interface
 *
 */
public class ResultSupplierImpl implements ResultSupplier {

    private final DossierEntry dossier;
    private final DefinitionStore definitionStore;
    private final DossierViewService dossierViewService;
    private final ConnectionLookup connectionLookup;
    private final DossierRenderer dossierRenderer;
    private final ViewFactory viewFactory;
    private final DossierPropertyStore dossierPropertyStore;
    private final RouteName requestOrigin;

    ResultSupplierImpl(DossierEntry dossier, DefinitionStore definitionStore, DossierViewService dossierViewService, ConnectionLookup connectionLookup, DossierRenderer dossierRenderer, ViewFactory viewFactory, DossierPropertyStore dossierPropertyStore, RouteName requestOrigin) {
        this.dossier = dossier;
        this.definitionStore = definitionStore;
        this.dossierViewService = dossierViewService;
        this.connectionLookup = connectionLookup;
        this.dossierRenderer = dossierRenderer;
        this.viewFactory = viewFactory;
        this.dossierPropertyStore = dossierPropertyStore;
        this.requestOrigin = requestOrigin;
    }

    /**
     * Can be considered as the execute method intended for the interface
     */
    @Override
    public ObjectCountedStream getResult() {
        PathQuery relationQuery = ActionUtils.buildRelationModel(dossier, viewFactory, definitionStore, dossierViewService, dossierRenderer, dossierPropertyStore, requestOrigin);
        // The fully qualified name is needed because the imported DossierEntry is a different
        // type, from the query package. Properties are collected into a Set, so two definitions
        // with the same property give a single entry to the count.
        Set<DossierProperty> definitions = relationQuery.getDefinitions().stream()
                .map(de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry::getProperty)
                .collect(Collectors.toSet());

        // The count uses only the path and the property set, in its own call before findDossiers
        // opens the stream on the full query.
        long count = connectionLookup.countDossiers(relationQuery.getPath(), definitions);
        Stream<DossierColumn> stream = connectionLookup.findDossiers(relationQuery);

        return new ObjectCountedStream(stream, count);
    }

    /**
     * Same behaviour as the interface default: it returns the counted stream from getResult.
     */
    @Override
    public Object produce() {
        return getResult();
    }
}
