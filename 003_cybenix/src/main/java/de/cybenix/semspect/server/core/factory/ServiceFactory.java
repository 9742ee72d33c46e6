/*
 * Builds the server's converters, mappers, exporters and query helpers from a fixed set of lazily
 * supplied backends (dossier store, category graph, facet index, configuration, definition store,
 * relation graph, bound messages), plus a string mapper and a distribution type. Each public
 * method constructs a fresh object and calls get() on the providers it needs only at that moment,
 * so constructing the factory resolves nothing. Helpers are composed with one another:
 * createReport feeds the dossier query factories and the report helper, createStore supplies
 * category resolution to exports and the cell factory, and createRowSource supplies the first
 * argument of every export.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.backend.config.Configuration;
import de.cybenix.semspect.server.core.service.facet.FacetIndex;
import de.cybenix.semspect.server.core.backend.filter.DefaultFilterSimplifier;
import de.cybenix.semspect.server.core.service.minimization.FilterSimplifier;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.registry.ScopedRepository;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.DefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.factory.export.CsvExport;
import de.cybenix.semspect.server.core.factory.export.connection.ConnectionExport;
import de.cybenix.semspect.server.core.dossier.nodecell.NodeDetailsProvider;
import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.verification.PredecessorCountVerifier;
import de.cybenix.semspect.server.core.logic.check.verify.Verifiers;
import de.cybenix.semspect.server.core.logic.resolve.CategoryResolver;
import de.cybenix.semspect.server.core.logic.resolve.CategoryResolverImpl;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelNode;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.category.CategoryModel;
import de.cybenix.semspect.server.core.model.term.CategoryService;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossier.DossierDirection;
import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.treestate.TreeStateMapper;
import de.cybenix.utils.memo.LazyValue;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Holds no mutable state; every field is final and set once in the constructor.
 */
public class ServiceFactory {
    /**
     * No provider is read until a factory method needs it, and each method reads only the
     * providers whose values it passes on.
     */
    private final LazyValue<Store> repositoryProvider;
    private final LazyValue<CategoryGraph> cacheProvider;
    private final LazyValue<FacetIndex> sessionProvider;
    private final LazyValue<Configuration> configProvider;
    private final LazyValue<GraphDefinitionStore> definitionProvider;
    private final LazyValue<RelationGraph> linkProvider;
    private final LazyValue<BoundMessages> messageSourceProvider;
    /**
     * Unlike the other backends this is held directly rather than through a provider; only
     * createLayout and createCellFactory use it.
     */
    private final StringMapper propertyLoader;


    /**
     * Read only by createNavigator, where it picks the comparator through Comparators.forContext.
     */
    private final DistributionType dossierContext;


    /**
     * Stores every argument as given with no null checks, so a missing provider shows up only when
     * a factory method first calls get() on it.
     */
    public ServiceFactory(LazyValue<Store> repositoryProvider,
                          LazyValue<CategoryGraph> cacheProvider,
                          LazyValue<FacetIndex> sessionProvider,
                          LazyValue<Configuration> configProvider,
                          LazyValue<GraphDefinitionStore> definitionProvider,
                          LazyValue<RelationGraph> linkProvider,
                          LazyValue<BoundMessages> messageSourceProvider,
                          StringMapper propertyLoader,
                          DistributionType dossierContext) {

        this.repositoryProvider = repositoryProvider;
        this.cacheProvider = cacheProvider;
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
        this.definitionProvider = definitionProvider;
        this.linkProvider = linkProvider;
        this.messageSourceProvider = messageSourceProvider;
        this.propertyLoader = propertyLoader;
        this.dossierContext = dossierContext;
    }

    /**
     * Combines the dossier store and the category graph; createAssembler wraps a new one of these,
     * so each assembler owns its own converter.
     */
    public CategoryTreeConverter createBuilder() {
        return new CategoryTreeConverter(repositoryProvider.get(), cacheProvider.get());
    }

    public CategoryForestConverter createAssembler() {
        return new CategoryForestConverter(createBuilder());
    }

    /**
     * Both histogram listings go through wrap, which accepts any ScopedRepository of ModelNode
     * elements; here the category graph serves Category2 elements and the relation graph serves
     * TopRelation elements.
     */
    public HistogramConverter<Category2> createListing() {
        return wrap(cacheProvider.get());
    }

    public HistogramConverter<TopRelation> createGraphListing() {
        return wrap(linkProvider.get());
    }

    private <E extends ModelNode> HistogramConverter<E> wrap(ScopedRepository<E> repository) {
        return new HistogramConverter<>(repository);
    }

  /**
   * Takes category resolution from createStore together with the category graph and the relation
   * graph, so the category graph provider is read twice, once inside createStore.
   */
  public ExpansionOptionsBuilder createLoader() {

        return new ExpansionOptionsBuilder(
                createStore(),
                cacheProvider.get(),
                linkProvider.get());

    }

    /**
     * Builds a new CategoryResolverImpl over the category graph on each call; createLoader, both
     * dossier exports, createHistogram and createCellFactory each receive their own instance.
     */
    private CategoryResolver createStore() {
        return new CategoryResolverImpl(cacheProvider.get());
    }

    /**
     * Assembles a TreeStateMapper from a category model, property-filter mappers over both the
     * dossier store and the definition store, the relation graph, and a predecessor-count verifier
     * configured through acceptDefinition with the default verifiers. createViewFor and
     * createReportHelper call this, so each receives a separate mapper.
     */
    public TreeStateMapper createReport() {

        return new TreeStateMapper(
                createAccessModel(),
                adapt(repositoryProvider.get()),
                adapt(definitionProvider.get()),
                linkProvider.get(),
                PredecessorCountVerifier.create()
                        .acceptDefinition(Verifiers.defaults()));

    }

    /**
     * Accepts any DefinitionStore whatever its type arguments, which lets the dossier store and
     * the graph definition store share one path to PropertyFilterMapper.forDefinitionLookup.
     */
    private PropertyFilterMapper adapt(DefinitionStore<?, ?> store) {
        return PropertyFilterMapper.forDefinitionLookup(store);
    }

    public NodeExpansionMapper createSearch() {
        return new NodeExpansionMapper(linkProvider.get());
    }

    /**
     * Each call uses a new FilterDtoConverter and a new DefaultFilterSimplifier, with the
     * comparator chosen by the distribution type given at construction.
     */
    public Navigator createNavigator() {
        return new Navigator(createSettings(),
                configProvider.get(),
                createDataAccess(),
                Comparators.forContext(dossierContext));
    }

    public FilterDtoConverter createSettings() {
        return new FilterDtoConverter();
    }

    /**
     * Wraps a fresh ObjectDtoConverter from createCellFactory; the flag is applied through the
     * setter, and the setter's result is what the caller receives.
     */
    public SemspectObjectMapper createSessionFor(boolean includePredecessorIds) {
        return new SemspectObjectMapper(createCellFactory()).setIncludePredecessorIds(includePredecessorIds);
    }

    /**
     * Joins the caller's dossier, identifier, categories and spec with bound messages, the
     * category graph, the dossier store and the string mapper.
     */
    public Layout createLayout(DossierData dossier, Identifier identifier, Collection<Category2> categories, DossierSpec<?> spec) {

        return new Layout(
                dossier,
                identifier,
                categories,
                spec,
                messageSourceProvider.get(),
                cacheProvider.get(),
                repositoryProvider.get(),
                propertyLoader);

    }

    /**
     * Uses no backend at all; the three arguments are only passed through.
     */
    public NodeDtoFactory createExpansion(Identifier identifier, Identifier type, ExpansionOptionsDTO opt) {
        return new NodeDtoFactory(identifier, type, opt);
    }

    //from the dossier to the CSVExport
    public CsvExport<EntryDossier> createCsvExport(
            Stream<EntryDossier> dossiers,
            long limit,
            DossierSpec<?> spec,
            DefinitionFilter definitionFilter) {

        // The dossier store is read twice, once wrapped as the DefinitionRowSource that CsvExport
        // hands to its columns and once as the store for node definitions; limit, spec and filter
        // pass through unchanged.
        return CsvExport.fromDossiers(
                createRowSource(repositoryProvider.get()),
                dossiers,
                limit,
                spec,
                definitionFilter,
                repositoryProvider.get(),
                createStore());
    }

    //creates dossier details
    public NodeDetailsProvider createDossierCsv(
            Stream<EntryDossier> dossiers,
            long limit,
            DossierSpec<?> spec,
            PropertyFilter propertyFilter,
            DefinitionFilter definitionFilter) {

        // The property filter is turned into a HitMatcher first and passed on as the access
        // argument; the remaining arguments mirror createCsvExport.
        HitMatcher access = createFilter(propertyFilter);
        return NodeDetailsProvider.create(
                createRowSource(repositoryProvider.get()),
                dossiers,
                limit,
                spec,
                access,
                definitionFilter,
                repositoryProvider.get(),
                createStore());
    }

    //creates definition export
    public CsvExport<DossierDirection> createDefinitionExport(Stream<DossierDirection> directions,
                                                              long limit,
                                                              DossierDefinition definition,
                                                              DefinitionFilter definitionFilter) {


        // Same shape as createCsvExport but over the definition store, with the relation graph and
        // bound messages in place of a category resolver.
        return CsvExport.fromDefinitions(
                createRowSource(definitionProvider.get()),
                directions,
                limit,
                definition,
                definitionFilter,
                definitionProvider.get(),
                linkProvider.get(),
                messageSourceProvider.get());

    }

    public ConnectionExport createTableExport(
            Stream<DossierDirection> directions,
            Long limit,
            DossierDefinition definition,
            de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter propertyFilter,
            DefinitionFilter definitionFilter) {

        // Combines a HitMatcher built from the property filter with the definition store and the
        // relation graph; the limit is passed on as the boxed Long it arrives as.
        return ConnectionExport.create(
                createRowSource(definitionProvider.get()),
                directions,
                limit,
                createFilter(propertyFilter), definition, definitionFilter, definitionProvider.get(), linkProvider.get());

    }

    /**
     * Each call builds a new HitMatcherBuilder and converts the filter in one step.
     */
    private HitMatcher createFilter(PropertyFilter propertyFilter) {
        return new HitMatcherBuilder().build(propertyFilter);
    }



   /**
    * Called by all four export methods, with either the dossier store or the definition store as
    * its argument.
    */
   public DefinitionRowSource createRowSource(DefinitionStore<?, ?> store) {
        return new DefinitionRowSource(store);
    }

    /**
     * Draws on every lazy backend except the facet index and configuration, plus a new filter
     * simplifier from createDataAccess.
     */
    public NodeTreeDescriber createDetailsPage(){

      return new NodeTreeDescriber(messageSourceProvider.get(), createDataAccess(),
              linkProvider.get(),
              cacheProvider.get(),
              repositoryProvider.get(),
              definitionProvider.get());
    }

    /**
     * Pairs a fresh category resolver with the string mapper; createSessionFor builds on this.
     */
    public ObjectDtoConverter createCellFactory() {
        return new ObjectDtoConverter(createStore(), propertyLoader);
    }

    /**
     * The two views differ only in which DefinitionStore createViewFor receives.
     */
    public DossierQueryFactory createPropertyView() {
        return createViewFor(repositoryProvider.get());
    }

    public DossierQueryFactory createDefinitionView() {
        return createViewFor(definitionProvider.get());
    }

    //dossier query
    private DossierQueryFactory createViewFor(DefinitionStore<?, ?> store) {

        // The same store is passed twice, once adapted into a PropertyFilterMapper and once as is,
        // next to a fresh TreeStateMapper from createReport.
        return new DossierQueryFactory(
                createReport(),
                adapt(store),
                store);

    }


   /**
    * Wraps a new CategoryModel over the category graph, the same kind of model createReport starts
    * from.
    */
   public CategoryService createAccessPolicy() {
        return new CategoryService(createAccessModel());
    }

    //creates report helper
   public ReportHelper createReportHelper() {
        // Gets its own TreeStateMapper from createReport.
        return new ReportHelper(createReport());
    }

    /**
     * The only method that reads the facet index; both labels are looked up in bound messages
     * under fixed keys on each call and handed over as plain strings.
     */
    public HistogramBuilder createHistogram() {
        return new HistogramBuilder(
                cacheProvider.get(),
                sessionProvider.get(),
                messageSourceProvider.get().getMessage("node.histogram.categories.label"),
                messageSourceProvider.get().getMessage("node.histogram.customcategories.label"),
                createStore());
    }

    /**
     * Returns a new simplifier over the category graph; createNavigator and createDetailsPage each
     * call it.
     */
    public FilterSimplifier createDataAccess() {
        return new DefaultFilterSimplifier(cacheProvider.get());
    }


        /**
         * Shared by createReport and createAccessPolicy, each getting a separate model.
         */
        private CategoryModel createAccessModel() {
        return new CategoryModel(cacheProvider.get());
    }


}
