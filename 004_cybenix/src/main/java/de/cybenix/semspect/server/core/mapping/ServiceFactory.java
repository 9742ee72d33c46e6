/*
 * Wires the mapping, query, histogram and details components from shared services. Most services
 * are held as ResettableSupplier fields and are read with get() only inside the factory methods.
 * Each created object therefore gets the instance the supplier yields at creation time. KeyMapper
 * and BackendType are plain fields fixed at construction. Helpers such as createTreeStateMapper,
 * createCategoryIndex, createClauseParser and createReducer build a fresh object on every call and
 * are reused inside other factory methods. Two DossierWriter sources, definitionStore and
 * dossierRepository, decide which data a query builder, header mapper or details factory works on.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.mapping.cells.CsvDetailsFactory;
import de.cybenix.semspect.server.core.cells.connection.ConnectionDetailsFactory;
import de.cybenix.semspect.server.core.cells.node.NodeDetailsFactory;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Element2;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.selection.ClauseParser;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.SelectionParser;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.treestate.TreeStateMapper;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.component.reduction.Reducer;
import de.cybenix.semspect.server.core.component.reduction.ReductionPipeline;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.ModelRepository;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.dossierbuilder.DossierWriter;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;
import de.cybenix.semspect.server.core.support.category.LabelerCategoryIndex;
import de.cybenix.semspect.server.core.verify.model.BackpropagationVisitor;
import de.cybenix.semspect.server.core.verify.model.ModelVerifier;
import de.cybenix.utils.memo.ResettableSupplier;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ServiceFactory {

    /**
     * None of these suppliers is read in the constructor; each factory method calls get() when it
     * runs.
     */
    private final ResettableSupplier<DefinitionStore> definitionStore;
    private final ResettableSupplier<CategoryLabeler> categoryLabeler;
    private final ResettableSupplier<FacetIndex> facetIndex;
    private final ResettableSupplier<Labeler> labeler;
    private final ResettableSupplier<DossierViewService> dossierRepository;
    private final ResettableSupplier<RelationGraph> relationGraph;
    private final ResettableSupplier<MessageLookup> messageSource;
    /**
     * Unlike the supplier fields, these two are passed straight into the products and never looked
     * up again.
     */
    private final KeyMapper keyMapper;
    private final BackendType backendType;

    public ServiceFactory(ResettableSupplier<DefinitionStore> definitionStore,
                          ResettableSupplier<CategoryLabeler> categoryLabeler,
                          ResettableSupplier<FacetIndex> facetIndex,
                          ResettableSupplier<Labeler> labeler,
                          ResettableSupplier<DossierViewService> dossierRepository,
                          ResettableSupplier<RelationGraph> relationGraph,
                          ResettableSupplier<MessageLookup> messageSource,
                          KeyMapper keyMapper,
                          BackendType backendType) {
        this.definitionStore = definitionStore;
        this.categoryLabeler = categoryLabeler;
        this.facetIndex = facetIndex;
        this.labeler = labeler;
        this.dossierRepository = dossierRepository;
        this.relationGraph = relationGraph;
        this.messageSource = messageSource;
        this.keyMapper = keyMapper;
        this.backendType = backendType;
    }

    /**
     * Builds a new mapper on each call from the current definition store and category labeler.
     */
    public CategoryTreeMapper createCategoryTreeMapper() {
        return new CategoryTreeMapper(definitionStore.get(), categoryLabeler.get());
    }

    /**
     * Wraps a freshly built tree mapper, so it shares no instance with earlier calls.
     */
    public CategoryForestMapper createCategoryForestMapper() {
        return new CategoryForestMapper(createCategoryTreeMapper());
    }

    public HistogramBuilder<Concept> createCategoryHistogramBuilder() {
        // The repository is captured once, but the visibility predicate calls categoryLabeler.get()
        // on every evaluation.
        CategoryLabeler labeler = categoryLabeler.get();
        return new HistogramBuilder<>(labeler::getLabel, labeler::getObjectCount, (n) -> !categoryLabeler.get().isExcluded(n));
    }

    /**
     * The predicate returns true for every element, so no relation is hidden from the histogram.
     */
    public HistogramBuilder<TopConcept> createRelationHistogramBuilder() {
        return createHistogramBuilder(relationGraph.get(), (n) -> true);
    }

    /**
     * Uses the HistogramBuilder constructor that takes a repository and a visibility predicate,
     * unlike the category variant, which passes label and count functions.
     */
    private <E extends Element2> HistogramBuilder<E> createHistogramBuilder(
            ModelRepository<E> repository, Function<E, Boolean> predicate) {
        return new HistogramBuilder<>(repository, predicate);
    }

    /**
     * The category index and the labeler passed here both come from categoryLabeler, read once for
     * the index and once for the direct argument.
     */
    public ExpansionOptionsBuilder createExpansionOptionsBuilder() {
        return new ExpansionOptionsBuilder(createCategoryIndex(), categoryLabeler.get(), relationGraph.get());
    }

    /**
     * Creates a new LabelerCategoryIndex per call. Several factory methods call this, so their
     * products never share an index instance.
     */
    private CategoryIndex createCategoryIndex() {
        return new LabelerCategoryIndex(categoryLabeler.get());
    }

    /**
     * Builds two property filter builders, one over definitionStore and one over
     * dossierRepository. It also adds a visitor made by chaining ModelVerifier onto
     * BackpropagationVisitor. Each call builds a separate clause parser and filter builders.
     */
    public TreeStateMapper createTreeStateMapper() {
        return new TreeStateMapper(createClauseParser(),
                createPropertyFilterBuilder(definitionStore.get()),
                createPropertyFilterBuilder(dossierRepository.get()),
                relationGraph.get(),
                BackpropagationVisitor.create()
                        .chain(ModelVerifier.create()));
    }

    /**
     * Thin wrapper over PropertyFilterBuilder.forRepository, so every filter builder here is tied
     * to one writer.
     */
    private PropertyFilterBuilder createPropertyFilterBuilder(DossierWriter<?, ?> writer) {
        return PropertyFilterBuilder.forRepository(writer);
    }

    public NodeExpansionDtoConverter createNodeExpansionDtoConverter() {
        return new NodeExpansionDtoConverter(relationGraph.get());
    }

    /**
     * The comparator comes from ExpansionComparators.semspectObjectOrder for the configured
     * backend type, so object order can differ between backends.
     */
    public NodeMapper createNodeMapper() {
        return new NodeMapper(createFilterDtoMapper(), labeler.get(), createReducer(),
                ExpansionComparators.semspectObjectOrder(backendType));
    }

    public FilterDtoMapper createFilterDtoMapper() {
        return new FilterDtoMapper();
    }

    /**
     * Each converter gets its own ObjectDtoMapper; the flag decides whether predecessor ids are
     * included.
     */
    public SemspectObjectDtoConverter createObjectConverter(boolean includePredecessorIds) {
        return new SemspectObjectDtoConverter(createObjectDtoMapper())
                .setIncludePredecessorIds(includePredecessorIds);
    }

    /**
     * Creates this package's DossierBuilder. The constructor takes commonCategories before filter,
     * the reverse of this method's parameter order, so edits must keep the mapping straight.
     */
    public DossierBuilder createDossierBuilder(
            DossierValues values, Identifier nodeId, Conjunction filter,
            Collection<Concept> commonCategories, DossierSpec<?> dossierSpec,
            DossierRenderer renderer) {
        return new DossierBuilder(values, nodeId, commonCategories, filter, dossierSpec,
                messageSource.get(), categoryLabeler.get(), definitionStore.get(), renderer,
                keyMapper);
    }

    public NodeDtoFactory createNodeDtoFactory(Identifier parentId, Identifier nodeId,
                                               ExpansionOptionsDTO expansionOptions) {
        return new NodeDtoFactory(parentId, nodeId, expansionOptions);
    }

    /**
     * Here the element type is the DossierBuilder from the model.dossier package, written out in
     * full because a DossierBuilder of this package is also in scope. The property filter is first
     * turned into a HitFilter. The definition store serves both as the header mapper's writer and
     * as a direct argument.
     */
    public NodeDetailsFactory createNodeDetails(Stream<de.cybenix.semspect.server.core.model.dossier.DossierBuilder> dossiers, long totalCount,
                                                DossierSpec<?> dossierSpec, PropertyFilter propertyFilter,
                                                DossierFilter filter) {
        HitFilter hitFilter = hitFilterFor(propertyFilter);
        return NodeDetailsFactory.create(createHeaderMapper(definitionStore.get(), dossierSpec),
                dossiers, totalCount, dossierSpec, hitFilter, filter, definitionStore.get(),
                createCategoryIndex());
    }

    /**
     * CSV details for dossier rows, built over definitionStore with a spec-based header mapper and
     * without a hit filter.
     */
    public CsvDetailsFactory<de.cybenix.semspect.server.core.model.dossier.DossierBuilder> createCsvDetails(
            Stream<de.cybenix.semspect.server.core.model.dossier.DossierBuilder> dossiers, long totalCount, DossierSpec<?> dossierSpec,
            DossierFilter filter) {
        return CsvDetailsFactory.forDossier(createHeaderMapper(definitionStore.get(), dossierSpec), dossiers,
                totalCount, dossierSpec, filter, definitionStore.get(), createCategoryIndex());
    }

    /**
     * CSV details for column streams work on dossierRepository with an empty header mapper. They
     * also take the relation graph and message lookup, which the dossier overload does not.
     */
    public CsvDetailsFactory<DossierColumn> createCsvDetails(
            Stream<DossierColumn> dossiers, long totalCount, ResourceDefinitionHolder definitions,
            DossierFilter filter) {
        return CsvDetailsFactory
                .forColumns(createEmptyHeaderMapper(dossierRepository.get()), dossiers, totalCount,
                        definitions, filter, dossierRepository.get(), relationGraph.get(),
                        messageSource.get());
    }

    /**
     * Same writer and empty header mapper as the column CSV overload, plus a HitFilter built from
     * the property filter. The total count is a boxed Long here.
     */
    public ConnectionDetailsFactory createConnectionDetails(
            Stream<DossierColumn> dossiers, Long totalCount, ResourceDefinitionHolder definitions,
            PropertyFilter propertyFilter, DossierFilter filter) {
        return ConnectionDetailsFactory
                .create(createEmptyHeaderMapper(dossierRepository.get()), dossiers, totalCount,
                        hitFilterFor(propertyFilter), definitions, filter, dossierRepository.get(),
                        relationGraph.get());
    }

    /**
     * Entries are keyed by getProperty; without the merge function, Collectors.toMap would throw
     * IllegalStateException on a duplicate key. Example: property p with origins {A}, core false,
     * and origins {B}, core true, becomes a single entry with origins {A, B} and core true.
     */
    public DossierHeaderMapper createHeaderMapper(
            DossierWriter<?, ?> writer,
            DossierSpec<?> spec) {
        // entries with the same key are merged: members are united, core if either one is
        Map definitions =
                spec.getAllEntries().stream()
                        .collect(Collectors.toMap(DossierEntry::getProperty, definition -> definition,
                                (first, second) -> {
                                    // Copies the first origin set into a new HashSet before
                                    // adding, so neither input entry's collection is modified by
                                    // this code.
                                    Set ids = new HashSet<>(first.getOriginCategories());
                                    ids.addAll(second.getOriginCategories());
                                    boolean core = first.isCore() || second.isCore();
                                    return new DossierEntry(first.getProperty(), core, ids);
                                }));
        return new DossierHeaderMapper(writer, definitions);
    }

    /**
     * An empty definition map means the header mapper has no spec entries to consult, only the
     * writer.
     */
    public DossierHeaderMapper createEmptyHeaderMapper(DossierWriter<?, ?> writer) {
        return new DossierHeaderMapper(writer, Collections.emptyMap());
    }

    /**
     * Needs both writers: the definition store and the dossier view service.
     */
    public NodeDescriptionBuilder createNodeDescriptionBuilder() {
        return new NodeDescriptionBuilder(messageSource.get(), createReducer(),
                relationGraph.get(), categoryLabeler.get(), definitionStore.get(),
                dossierRepository.get());
    }

    public ObjectDtoMapper createObjectDtoMapper() {
        return new ObjectDtoMapper(createCategoryIndex(), keyMapper);
    }

    /**
     * Query builder whose column lookups and property filters resolve against definitionStore.
     */
    public DossierQueryBuilder createNodeQueryBuilder() {
        return createQueryBuilder(definitionStore.get());
    }

    /**
     * Same construction, but column lookups and property filters resolve against
     * dossierRepository.
     */
    public DossierQueryBuilder createDefinitionQueryBuilder() {
        return createQueryBuilder(dossierRepository.get());
    }

    /**
     * The writer is used twice: it is wrapped in the property filter builder and passed directly
     * for column lookup. Both therefore always refer to the same source. A new TreeStateMapper is
     * built for each query builder.
     */
    private DossierQueryBuilder createQueryBuilder(DossierWriter<?, ?> writer) {
        return new DossierQueryBuilder(
                createTreeStateMapper(),
                createPropertyFilterBuilder(writer),
                writer
        );
    }

    private ClauseParser createClauseParser() {
        return new ClauseParser(categoryLabeler.get());
    }

    /**
     * Wraps a new clause parser, so the selection parser reads categories through the labeler
     * current at this call.
     */
    public SelectionParser createSelectionParser() {
        return new SelectionParser(createClauseParser());
    }

    /**
     * Gets its own TreeStateMapper, separate from the ones inside query builders.
     */
    public CustomCategoryMapper createCustomCategoryMapper() {
        return new CustomCategoryMapper(createTreeStateMapper());
    }

    /**
     * Both label texts are looked up once here, through the keys "node.histogram.categories.label"
     * and "node.histogram.customcategories.label". The mapper keeps these strings rather than the
     * message source.
     */
    public HistogramMapper createHistogramMapper() {
        return new HistogramMapper(categoryLabeler.get(), facetIndex.get(),
                messageSource.get().getMessage("node.histogram.categories.label"),
                messageSource.get().getMessage("node.histogram.customcategories.label"),
                createCategoryIndex());
    }

    /**
     * A new ReductionPipeline per call; createNodeMapper and createNodeDescriptionBuilder each get
     * their own.
     */
    public Reducer createReducer() {
        return new ReductionPipeline(categoryLabeler.get());
    }

    /**
     * Builds the HitFilter by visiting the property filter with a fresh HitPredicateBuilder. A
     * null property filter ends in a NullPointerException.
     */
    private HitFilter hitFilterFor(PropertyFilter propertyFilter) {
        return propertyFilter.accept(new HitPredicateBuilder());
    }
}
