/*
 * Serves the object service by handing each request to a builder or renderer and returning the
 * rendered string. Neighbourhood queries become SPARQL text through the query builder. Entity
 * dossiers are assembled by the dossier builder from the search index and definition service, then
 * rendered by the dossier service. Attribute dossiers also draw on the repository, the category
 * detail service, the presenter and the route, and are rendered by the field service. Apart from
 * the injected collaborators, nothing is kept between calls.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.semspect.server.backend.rdf.query.SparqlQueryBuilder;
import de.cybenix.semspect.server.core.action.DossierBuilder;
import de.cybenix.semspect.server.core.instance.Route;
import de.cybenix.semspect.server.core.model.dossier.request.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.request.DossierText;
import de.cybenix.semspect.server.core.model.reference.QueryRef;
import de.cybenix.semspect.server.core.service.mapping.category.CategoryService;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierFieldService;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierRepository;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierService;
import de.cybenix.semspect.server.core.service.mapping.instance.CategoryDetailService;
import de.cybenix.semspect.server.core.service.object.ObjectService;
import de.cybenix.semspect.server.core.service.search.SearchService;

public class DossierRenderer implements ObjectService {
    private final CategoryService repository;
    private final DossierPresenter mapper;
    private final DossierService entityRenderer;
    private final SearchService index;
    private final DossierDefinitionService entityContext;
    private final DossierRepository attributeContext;
    private final CategoryDetailService attributeResolver;
    private final DossierFieldService attributeRenderer;
    private final Route config;

    public DossierRenderer(CategoryService repository, DossierPresenter mapper, DossierService entityRenderer, SearchService index, DossierDefinitionService entityContext, DossierRepository attributeContext, CategoryDetailService attributeResolver, DossierFieldService attributeRenderer, Route config) {
        this.repository = repository;
        this.mapper = mapper;
        this.entityRenderer = entityRenderer;
        this.index = index;
        this.entityContext = entityContext;
        this.attributeContext = attributeContext;
        this.attributeResolver = attributeResolver;
        this.attributeRenderer = attributeRenderer;
        this.config = config;
    }

    /**
     * Builds SPARQL from the query reference using the category service and presenter; the flag is
     * always false and the last argument always an empty string.
     */
    @Override
    public String renderNeighbourhood(QueryRef queryRef) {
        return new SparqlQueryBuilder(repository, mapper, queryRef, false, "").toSparql();
    }

    /**
     * Two steps: build the dossier from the entry with the search index and definition service,
     * then render it with the entity renderer.
     */
    @Override
    public String renderEntityDossier(DossierEntry query) {
        var result = DossierBuilder.build(query, index, entityContext);
        return entityRenderer.render(result);
    }

    /**
     * The same two steps as for entities, but this builder overload also needs the dossier
     * repository, the category detail resolver, the presenter and the route config.
     */
    @Override
    public String renderAttributeDossier(DossierText query) {
        var result = DossierBuilder.build(query, index, attributeContext, attributeResolver, mapper, config);
        return attributeRenderer.render(result);
    }
}
