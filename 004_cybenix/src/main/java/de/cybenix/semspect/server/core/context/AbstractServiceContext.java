/*
 * Serves per-request services to callers of RequestContext. Shared services pass straight through
 * to a SharedServiceContext, while services that depend on the session language or category config
 * are built through Memoize.lazy suppliers. The session's SessionParameters drive those builds:
 * the language selects the relation graph, messages and dossier views, and the category config and
 * facet index reshape a layered category labeler and the dossier definitions. Several builders
 * call other accessors, so asking for one service can build others first; for example,
 * definitionStore may build categoryLabeler, which reads facetIndex. Subclasses supply the
 * remaining services through the abstract create methods and getExcludedNodes.
 */
package de.cybenix.semspect.server.core.context;

import static de.cybenix.semspect.server.core.context.SessionParameters.IGNORE_CATEGORY_CONFIGS_PROPERTIES;
import static de.cybenix.semspect.server.core.context.SessionParameters.IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES;
import static de.cybenix.semspect.server.core.context.SessionParameters.ROUTE_NAME;
import static de.cybenix.semspect.server.core.context.SessionParameters.SESSION_ID;
import static de.cybenix.utils.memo.Memoize.lazy;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Type;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.component.feature.FeatureGate;
import de.cybenix.semspect.server.core.component.feature.LicenseFeatureGate;
import de.cybenix.semspect.server.core.component.label.LabelFormatter;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.storage.layered.LayeredStore;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierDefinitionFactory;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.versioning.RevisionStore;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.semspect.server.core.labels.LabelProvider;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.version.VersionProvider;
import de.cybenix.semspect.server.core.views.DefaultViewFactory;
import de.cybenix.semspect.server.core.views.ViewFactory;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.memo.ResettableSupplier;
import de.cybenix.utils.graph.TopologicalSort;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Request context that delegates to a service factory and lazily builds the session dependent services.
 */
public abstract class AbstractServiceContext implements RequestContext {

  protected final OperationContext operationContext;
  protected final ExecutorService executor;
  /**
   * Source of every delegated service; its results are returned as they are, with no per-session
   * changes.
   */
  private final SharedServiceContext serviceFactory;
  /**
   * Each supplier wraps one builder method of this class, and none is reset anywhere in this
   * class. A builder that reached its own accessor would recurse into itself, so the builders must
   * keep their calls to other accessors acyclic.
   */
  private final ResettableSupplier<CategoryLabeler> lazyCategoryLabeler = lazy(this::buildCategoryLabeler);
  private final ResettableSupplier<RelationGraph> lazyRelationGraph = lazy(this::buildRelationGraph);
  private final ResettableSupplier<ModelQuery> lazyModelQuery = lazy(this::createModelQuery);
  private final ResettableSupplier<DossierRenderer> lazyDossierRenderer = lazy(this::createDossierRenderer);
  private final ResettableSupplier<VersionProvider> lazyVersionProvider = lazy(this::createVersionProvider);
  private final ResettableSupplier<DossierFieldService> lazyDossierFieldService = lazy(this::createDossierFieldService);
  private final ResettableSupplier<ConnectionLookup> lazyConnectionLookup = lazy(this::createConnectionLookup);
  private final ResettableSupplier<DefinitionStore> lazyDefinitionStore = lazy(this::buildDefinitionStore);
  private final ResettableSupplier<ViewFactory> lazyViewFactory = lazy(this::createViewFactory);
  private final ResettableSupplier<ModelAccess<?>> lazyModelAccess = lazy(this::createModelAccess);
  private final ResettableSupplier<LabelProvider> lazyLabelProvider = lazy(this::createLabelProvider);
  private final ResettableSupplier<RevisionTracker> lazyRevisionTracker = lazy(this::createRevisionTracker);
  /**
   * Backs featureGate(); its builder is createHistogramService.
   */
  private final ResettableSupplier<FeatureGate> lazyHistogramService = lazy(this::createHistogramService);
  private final ResettableSupplier<Labeler> lazyLabeler = lazy(this::createLabeler);

  /**
   * The same instance is returned by sessionParameters(), so callers read exactly the values the
   * lazy builders use.
   */
  private final SessionParameters sessionParameters;

  protected AbstractServiceContext(
          OperationContext operations,
          SharedServiceContext services,
          SessionParameters settings,
          ExecutorService executorService) {
    operationContext = operations;
    // Runs before any service is built, and getOrDefault treats an unset flag as false. Whether
    // later getCategoryConfig calls see the stripped properties depends on the stored config
    // supplier returning this same DTO instance.
    if (settings.getOrDefault(IGNORE_CATEGORY_CONFIGS_PROPERTIES, false)) {
      Logger.debug("Ignoring category configs properties config");
      settings.getCategoryConfig().removeLabelAndDescriptionProperties();
    }
    serviceFactory = services;
    sessionParameters = settings;
    executor = executorService;
  }

  @Override
  public BaseConverter converter() {
    return serviceFactory.converter();
  }

  @Override
  public ObjectConverter objectConverter() {
    return serviceFactory.objectConverter();
  }

  @Override
  public ConfigurationLookup configurationLookup() {
    return serviceFactory.configurationLookup();
  }

  @Override
  public ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> customCategories() {
    return serviceFactory.customCategories();
  }

  @Override
  public ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> savedExplorations() {
    return serviceFactory.savedExplorations();
  }

  @Override
  public RootScope rootScope() {
    return serviceFactory.rootScope();
  }

  @Override
  public ScopeIdentifier scopeIdentifier() {
    return serviceFactory.scopeIdentifier();
  }

  @Override
  public Optional<SessionIdentifier> sessionId() {
    // Empty when SESSION_ID was never put, since that parameter has no default.
    return sessionParameters.find(SESSION_ID);
  }

  @Override
  public LicenseConfig licenseConfig() {
    return serviceFactory.licenseConfig();
  }

  @Override
  public SessionManager sessionManager() {
    return serviceFactory.sessionManager();
  }

  @Override
  public CategoryLabeler categoryLabeler() {
    return lazyCategoryLabeler.get();
  }

  @Override
  public FacetIndex facetIndex() {
    return serviceFactory.facetIndex();
  }

  @Override
  public RelationGraph relationGraph() {
    return lazyRelationGraph.get();
  }

  @Override
  public LocalizedMessages localizedMessages() {
    return serviceFactory.localizedMessages();
  }

  @Override
  public MessageLookup messageLookup() {
    // Not cached: every call asks localizedMessages for the session language, which falls back to
    // Keyword.EMPTY when LANGUAGE is unset.
    return localizedMessages().messagesFor(sessionParameters.getLanguage());
  }

  @Override
  public DefinitionStore definitionStore() {
    return lazyDefinitionStore.get();
  }

  @Override
  public DossierViewService dossierViewService() {
    // Also resolved on every call, from the shared per-language view services.
    return serviceFactory.dossierViewServices().forModel(sessionParameters.getLanguage());
  }

  @Override
  public DossierPropertyStore dossierPropertyStore() {
    return serviceFactory.dossierPropertyStore();
  }

  @Override
  public SavedExplorationStore savedExplorationStore() {
    return serviceFactory.savedExplorationStore();
  }

  @Override
  public CustomCategoryStore customCategoryStore() {
    return serviceFactory.customCategoryStore();
  }

  @Override
  public Labeler labeler() {
    return lazyLabeler.get();
  }

  @Override
  public RevisionStore revisionStore() {
    return serviceFactory.revisionStore();
  }

  @Override
  public LicenseAllowances licenseAllowances() {
    return serviceFactory.licenseAllowances();
  }

  // Lazily built services

  @Override
  public ModelAccess<?> modelAccess() {
    return lazyModelAccess.get();
  }

  @Override
  public DossierRenderer dossierRenderer() {
    return lazyDossierRenderer.get();
  }

  @Override
  public DossierFieldService dossierFieldService() {
    return lazyDossierFieldService.get();
  }

  @Override
  public ConnectionLookup connectionLookup() {
    return lazyConnectionLookup.get();
  }

  @Override
  public ModelQuery modelQuery() {
    return lazyModelQuery.get();
  }

  @Override
  public VersionProvider versionProvider() {
    return lazyVersionProvider.get();
  }

  @Override
  public ViewFactory viewFactory() {
    return lazyViewFactory.get();
  }

  @Override
  public LabelProvider labelProvider() {
    return lazyLabelProvider.get();
  }

  @Override
  public RevisionTracker revisionTracker() {
    return lazyRevisionTracker.get();
  }

  @Override
  public ExecutorService executor() {
    return executor;
  }

  @Override
  public FeatureGate featureGate() {
    return lazyHistogramService.get();
  }

  @Override
  public ServiceFactory serviceBundle() {
    // Builds a fresh ServiceFactory on each call. The definition store and category labeler
    // suppliers are passed as they are, so the bundle shares this context's instances. The other
    // entries are new lazy wrappers over this context's accessors, so labeler and relationGraph
    // still go through this context's own suppliers, while messageLookup and dossierViewService,
    // which this class never caches, are resolved through the new wrappers.
    return new ServiceFactory(
        lazyDefinitionStore,
        lazyCategoryLabeler,
        lazy(this::facetIndex),
        lazy(this::labeler),
        lazy(this::dossierViewService),
        lazy(this::relationGraph),
        lazy(this::messageLookup),
        serviceFactory.keyMapper(),
        serviceFactory.backendType());
  }

  /**
   * Builds the session's category labeler. It wraps the shared labeler in a LayeredStore for the
   * session language and then sets flags through forEachSecondary from three sources in order: the
   * category config's hidden entries, the simple facets and the subtree facets. A later step can
   * overwrite flags an earlier one set on the same concept. An unknown configured category throws
   * ElementLookupException unless IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES is true.
   */
  public CategoryLabeler buildCategoryLabeler() {
    CategoryConfigDTO categoryConfig = sessionParameters().getCategoryConfig();
    Logger.debug("Building category service with category config {}", categoryConfig);
    CategoryLabeler base = serviceFactory.categoryLabeler();
    FacetIndex facetIndex = facetIndex();
    LayeredStore service = LayeredStore.wrap(base, sessionParameters.getLanguage());
    // Shortcut when there is nothing to adjust. If the facet index is non-empty but no hidden info
    // exists, the loop below still runs, so every configured category is still looked up and a
    // missing one can still fail.
    if (!categoryConfig.containsIsHiddenInfo() && facetIndex.isEmpty()) {
      return service;
    }
    // Listed categories of the category config are hidden or shown as configured
    for (String categoryIdString : categoryConfig.getCategories()) {
      try {
        // getConcept throws ElementLookupException for an unknown identifier, unlike findConcept,
        // which the facet steps below use.
        Concept concept = service.getConcept(ModelFactory.identifierOf(categoryIdString));
        Optional<Boolean> isHidden = categoryConfig.getIsHidden(categoryIdString);
        // One configured boolean drives both the excluded and the distributive-residual flag, and
        // categories without a hidden entry are left untouched. For example, an explicit
        // hidden=false sets both flags to false.
        isHidden.ifPresent(b -> service.forEachSecondary(labeler -> labeler.setExcluded(concept, b)));
        isHidden.ifPresent(b -> service.forEachSecondary(labeler -> labeler.setDistributiveResidual(concept, b)));
      } catch (ElementLookupException e) {
        // With the flag unset or false, the exception leaves this method, so the lazy build fails
        // and the caller of categoryLabeler() receives it.
        if (sessionParameters.getOrDefault(IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES, false)) {
          Logger.debug("Ignoring invalid category {}", e.getElement());
        } else {
          throw e;
        }
      }
    }
    // Simple facet values are looked up with findConcept, so names with no concept are dropped
    // silently. Every value that is found is made distributive and excluded.
    facetIndex.getFacets().stream()
        .filter(facetDTO -> facetDTO.getType() == Type.SIMPLE)
        .forEach(
            facetDTO ->
                // simple facet values are hidden in category tree and expansion menu
                facetDTO.getValues().stream()
                    .map(name -> service.findConcept(ModelFactory.identifierOf(name)))
                    .flatMap(Optional::stream)
                    .forEach(
                        simpleFacetValue -> {
                          Logger.debug(
                              "Hiding facet value of simple facet {} in category tree and expansion menu",
                              simpleFacetValue);
                          service.forEachSecondary(
                              labeler -> labeler.setDistributive(simpleFacetValue, true));
                          service.forEachSecondary(
                              labeler -> labeler.setExcluded(simpleFacetValue, true));
                        }));
    // Concepts named as values of subtree facets, with unknown names dropped as above; these are
    // the roots handled specially in the ordering loop.
    Set<Concept> subtreeValues =
        facetIndex.getFacets().stream()
            .filter(facetDTO -> facetDTO.getType() == Type.SUBTREE)
            .map(Facet::getValues)
            .flatMap(Collection::stream)
            .map(name -> service.findConcept(ModelFactory.identifierOf(name)))
            .flatMap(Optional::stream)
            .collect(Collectors.toSet());
    // Maps each concept to the set of its children, two levels deep: first each subtree root to
    // its children, then each of those children to theirs. The children are collected into a new
    // set before the second pass, so definitions is not modified while its values view is being
    // streamed. For example, root R with child A, and A with child B, gives {R:{A}, A:{B}}; B's
    // own children are not added.
    Map<Concept, Set<Concept>> definitions = CollectionUtils.newMap();
    // collect the definitions of each subtree value
    subtreeValues.forEach(
        concept ->
            service
                .getChildren(concept)
                .forEach(parent -> CollectionUtils.putIntoSet(concept, parent, definitions)));
    // add the definitions of all collected concepts
    definitions.values().stream().flatMap(Collection::stream).collect(Collectors.toSet())
        .forEach(
            concept -> CollectionUtils.putAllIntoSet(concept, service.getChildren(concept), definitions));
    // order the concepts topologically
    List<Concept> ordered = TopologicalSort.topologicalSort(definitions);
    // Concepts left visible so far. The check below counts a parent as visible only if that parent
    // came earlier in the topological order, so the order decides the result.
    Set<Concept> visibleConcepts = CollectionUtils.newSet();
    ordered.forEach(
        parent -> {
          // Subtree roots are never hidden here; they are marked abstract and composition instead,
          // and they are not added to visibleConcepts.
          if (subtreeValues.contains(parent)) {
            Logger.debug(
                "Skipping roots of value subtrees {} in category tree and expansion menu", parent);
            service.forEachSecondary(labeler -> labeler.setAbstract(parent, true));
            service.forEachSecondary(labeler -> labeler.setComposition(parent, true));
          } else {
            // hide entry unless a related concept is outside the facet index or visible
            if (service.getParents(parent).stream()
                .noneMatch(
                    grandparent -> !facetIndex.hasValue(grandparent) || visibleConcepts.contains(grandparent))
            ) {
              // Reached when every parent is a facet value and none is in visibleConcepts. This
              // includes a concept with no parents at all, since noneMatch on an empty stream is
              // true. For example, A with parents R and X stays visible if X is not a facet value,
              // but A is hidden if its only parent is a root R for which facetIndex.hasValue is
              // true.
              Logger.debug(
                  "Hiding facetValue {} in category tree and expansion menu", parent);
              service.forEachSecondary(labeler -> labeler.setDistributive(parent, true));
              service.forEachSecondary(labeler -> labeler.setExcluded(parent, true));
            } else {
              // Recorded so that concepts ordered after this one can count it as a visible parent.
              visibleConcepts.add(parent);
            }
          }
        });
    return service;
  }

  /**
   * Picks the shared relation graph for the session language.
   */
  public RelationGraph buildRelationGraph() {
    return serviceFactory.relationGraphs().forLanguage(sessionParameters.getLanguage());
  }

  /**
   * Builds the dossier definitions for the session: a DossierDefinitionFactory over the shared
   * store and its language-derived store, with the category config's per-category label and
   * description fields layered on top. Missing configured categories are handled under the same
   * flag as in buildCategoryLabeler.
   */
  public DefinitionStore buildDefinitionStore() {
    CategoryConfigDTO categoryConfig = sessionParameters.getCategoryConfig();
    Logger.debug("Building dossier definition service with category config {}", categoryConfig);
    DefinitionStore baseDefinitionStore = serviceFactory.definitionStore();
    DossierDefinitionFactory result =
        DossierDefinitionFactory.create(
            baseDefinitionStore, baseDefinitionStore.deriveStore(sessionParameters.getLanguage()));
    // Without label or description info no category needs a lookup, so the labeler is not built
    // here and missing categories cannot make this method fail.
    if (!categoryConfig.containsDescriptionInfo() && !categoryConfig.containsLabelInfo()) {
      Logger.debug("Category config empty. Returning base dossier definition service.");
      return result;
    }
    // This builds the category labeler first if needed, so its own missing-category check runs
    // before this loop's check.
    CategoryLabeler labeler = categoryLabeler();
    for (String categoryIdString : categoryConfig.getCategories()) {
      Concept concept;
      try {
        Logger.debug("Found category config for category id {}", categoryIdString);
        // Looks the category up in the session labeler, not in the shared base one.
        concept = labeler.getConcept(ModelFactory.identifierOf(categoryIdString));
      } catch (ElementLookupException e) {
        // continue skips only this category; the remaining ones are still processed.
        if (sessionParameters.getOrDefault(IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES, false)) {
          Logger.debug("Ignoring invalid category {}", e.getElement());
          continue;
        } else {
          throw e;
        }
      }
      // The holder is fetched once per category and used for both the label field and the
      // description field.
      ObjectDefinitionHolder definitionHolder = result.getDefinition(concept);
      // The label field id is resolved through getOrCreateColumn on the base store and added with
      // addDefinition; a category with no label entry is left unchanged.
      categoryConfig
              .getLabelDossierFieldId(categoryIdString)
              .map(baseDefinitionStore::getOrCreateColumn)
              .ifPresent(
                      fieldDTO -> {
                        Logger.debug("Overwriting label of objects of category {} with {}", concept, fieldDTO.getIdentifier());
                        result.addDefinition(definitionHolder, fieldDTO);
                      });
      // The description field goes through the same lookup but is placed with insertDefinition
      // rather than addDefinition.
      categoryConfig
              .getDescriptionDossierFieldId(categoryIdString)
              .map(baseDefinitionStore::getOrCreateColumn)
              .ifPresent(
                      fieldDTO -> {
                        Logger.debug("Overwriting description of objects of category {} with {}", concept, fieldDTO.getIdentifier());
                        result.insertDefinition(definitionHolder, fieldDTO);
                      });
    }
    // Returned even when every configured category was skipped as missing.
    return result;
  }

  /* default configured services */

  protected ViewFactory createViewFactory() {
    // Built from this context's definitionStore and categoryLabeler, so the views reflect the
    // session's category config.
    return DefaultViewFactory.create(definitionStore(), categoryLabeler());
  }

  protected FeatureGate createHistogramService() {
    // Combines configuration, license allowances, the root scope and the subclass's
    // getExcludedNodes; featureGate() returns the result through lazyHistogramService.
    return LicenseFeatureGate.create(configurationLookup(), licenseAllowances(), rootScope(), getExcludedNodes());
  }

  private Labeler createLabeler() {
    // Formats labels with the session language's messages and the session's category labeler.
    return LabelFormatter.create(messageLookup(), categoryLabeler());
  }

  /* services provided by subclasses */

  protected abstract DossierRenderer createDossierRenderer();

  /**
   * In this class each abstract create method is referenced only by its lazy field, so it runs
   * when the matching accessor first needs the service.
   */
  protected abstract VersionProvider createVersionProvider();

  protected abstract DossierFieldService createDossierFieldService();

  protected abstract ConnectionLookup createConnectionLookup();

  protected abstract RevisionTracker createRevisionTracker();

  protected abstract ModelQuery createModelQuery();

  protected abstract LabelProvider createLabelProvider();

  protected abstract ModelAccess<?> createModelAccess();

  /**
   * The roles whose feature settings apply besides the user's own.
   */
  public abstract Set<Locator> getExcludedNodes();

  @Override
  public SessionParameters sessionParameters() {
    return sessionParameters;
  }

  @Override
  public RouteName routeName() {
    // ROUTE_NAME has no default, so a context whose parameters lack a route name throws
    // ServerError here.
    return sessionParameters.find(ROUTE_NAME).orElseThrow(ServerError::new);
  }
}
