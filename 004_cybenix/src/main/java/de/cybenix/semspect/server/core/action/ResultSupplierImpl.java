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
    private final DefinitionStore repository;
    private final DossierViewService definitionProvider;
    private final ConnectionLookup countProvider;
    private final DossierRenderer categoryProvider;
    private final ViewFactory relationProvider;
    private final DossierPropertyStore propertyProvider;
    private final RouteName userContext;

    ResultSupplierImpl(DossierEntry dossier, DefinitionStore repository, DossierViewService definitionProvider, ConnectionLookup countProvider, DossierRenderer categoryProvider, ViewFactory relationProvider, DossierPropertyStore propertyProvider, RouteName userContext) {
        this.dossier = dossier;
        this.repository = repository;
        this.definitionProvider = definitionProvider;
        this.countProvider = countProvider;
        this.categoryProvider = categoryProvider;
        this.relationProvider = relationProvider;
        this.propertyProvider = propertyProvider;
        this.userContext = userContext;
    }

    /**
     * Can be considered as the execute method intended for the interface
     */
    @Override
    public ObjectCountedStream getResult() {
        // Every call rebuilds the path query and issues a fresh count and a fresh stream. Callers
        // that need both must take them from the one returned object.
        PathQuery relationQuery = ActionUtils.buildRelationModel(dossier, relationProvider, repository, definitionProvider, categoryProvider, propertyProvider, userContext);
        // Counting needs only the definition identifiers, and collecting them into a set drops
        // duplicates.
        Set<DossierProperty> definitions = relationQuery.getDefinitions().stream()
                .map(de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry::getProperty)
                .collect(Collectors.toSet());

        // The count comes from a separate lookup, not from reading the stream, so callers can
        // report the total before consuming any rows.
        long count = countProvider.countDossiers(relationQuery.getPath(), definitions);
        // The stream is returned unconsumed, and whoever takes the result is responsible for
        // closing it.
        Stream<DossierColumn> stream = countProvider.findDossiers(relationQuery);

        return new ObjectCountedStream(stream, count);
    }

    /**
     * Same as the interface default: both return getResult.
     */
    @Override
    public Object produce() {
        return getResult();
    }
}
