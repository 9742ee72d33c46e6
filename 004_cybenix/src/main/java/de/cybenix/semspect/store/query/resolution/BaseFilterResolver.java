/*
 * Evaluates a constraint tree over a set of individual ids and returns the ids that satisfy it.
 * resolveFilter and resolveParallel first bind every category constraint to a category object,
 * then call resolveSet. resolveSet dispatches through resolveInto by constraint type. A
 * conjunction feeds each operand's output into the next operand. Disjunction branches and leaf
 * filters add their matches into one shared result set held in an AtomicReference. Leaf filters
 * fetch triples through the abstract scanBy methods, whose strategy each subclass chooses. The
 * query helpers combine the property indices and the node store for outgoing edges.
 */
package de.cybenix.semspect.store.query.resolution;

import com.google.common.collect.Range;
import com.google.common.collect.TreeRangeSet;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.ExtendedNumber;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.dictionary.build.TermKind;
import de.cybenix.exception.HierarchyBuildException;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.util.CollectionFactory;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.rdf.ColumnType;
import de.cybenix.rdf.ComparisonOperator;
import de.cybenix.rdf.DataType;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.setting.edge.DirectedTerm;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.query.exploration.QueryContext;
import de.cybenix.semspect.store.filter.AttributeFilter;
import de.cybenix.semspect.store.filter.CategoryConstraint;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.filter.ContainsFilter;
import de.cybenix.semspect.store.filter.CostEstimator;
import de.cybenix.semspect.store.filter.Disjunction;
import de.cybenix.semspect.store.filter.ExistsFilter;
import de.cybenix.semspect.store.filter.IndividualIriContainsFilter;
import de.cybenix.semspect.store.filter.IndividualSetConstraint;
import de.cybenix.semspect.store.filter.IriConstraint;
import de.cybenix.semspect.store.filter.LiteralPropertyConstraint;
import de.cybenix.semspect.store.filter.StringMatchMode;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class BaseFilterResolver extends QueryContext {
    protected final AbstractHierarchy classHierarchy;
    /**
     * Maps class ids to class nodes; traverseNavigation and queryById read it with the
     * individuals' class id.
     */
    protected final Map<Long, ClassNode> nodeMap;
    /**
     * May be null; when present, string literal comparisons in applyLiteralFilter use its ranks
     * instead of raw dictionary ids.
     */
    protected final SortingIndex stringIndex;
    protected final ContainerIndex containerIndex;
    /**
     * May be null; it is needed only when a category name is not found as a class in the
     * dictionary.
     */
    protected final UserDefinedCategoryManager categoryResolver;

    public BaseFilterResolver(@NotNull PvIndices indices, @NotNull CtcIndices store, @NotNull PropertyIndex indexer,
                              @Nullable UserDefinedCategoryManager categoryResolver,
                              @Nullable SortingIndex stringIndex, ContainerIndex containerIndex) {
        super(indices, store, indexer);
        nodeMap = store.getContext().getNodesById();
        this.stringIndex = stringIndex;
        this.categoryResolver = categoryResolver;
        // The indices' context must be an AbstractHierarchy, otherwise this cast throws
        // ClassCastException at construction.
        classHierarchy = (AbstractHierarchy) indices.getContext();
        this.containerIndex = containerIndex;
    }

    /**
     * Binds each CategoryConstraint to a concrete category before evaluation, because
     * applyCategoryFilter throws on an unbound one. The name is looked up as an object id first. A
     * result of -1 means it is not a class in the data, and the name is then resolved as a
     * user-defined category; without a category manager that case throws.
     */
    private void resolveCategories(@NotNull Set<Long> elements, @NotNull String typeIri, Constraint constraint) {
        var estimator = new CostEstimator(indices, store, typeIri, elements.size());
        estimator.estimate(constraint);

        constraint.stream().forEach(filter -> {
            if (filter instanceof CategoryConstraint) {
                var cat = ((CategoryConstraint) filter);
                var type = dictionary.findId(cat.getCategoryName(), TripleRole.OBJECT);
                if (type == -1) {
                    if (categoryResolver == null) {
                        throw new IllegalStateException("Category " + cat.getCategoryName() + " is not a RDF class from the data set.");
                    }
                    cat.setCategory(categoryResolver.getCategory(cat.getCategoryName()));
                } else {
                    cat.setCategory(ontology.getNodeById(type));
                }
            }
        });
    }

    /**
     * Category binding has to happen before resolveSet, since evaluation reads the bound
     * categories.
     */
    public Set<Long> resolveFilter(@NotNull Set<Long> elems, @NotNull String typeIri, Constraint predicates) {
        resolveCategories(elems, typeIri, predicates);
        return resolveSet(predicates, typeIri, elems);
    }

    /**
     * Resolves each non-empty shard as its own task and writes the result back into that shard
     * slot. The returned set is therefore the same object as elems, now changed, and empty shards
     * stay as they were. Categories are bound once, before any task runs, so the tasks only read
     * the constraint tree.
     */
    public Set<Long> resolveParallel(@NotNull ShardedLongSet elems, @NotNull String typeIri, Constraint predicates, @NotNull ExecutorService executor) {
        resolveCategories(elems, typeIri, predicates);
        List<Callable<Object>> tasks = new ArrayList<>();
        var shards = elems.getShards();
        for (int i = 0; i < shards.size(); i++) {
            var shard = shards.get(i);
            if (!shard.isEmpty()) {
                // The lambda needs an effectively final copy of the loop index.
                int finalI = i;
                tasks.add(Executors.callable(() -> {
                    elems.setShard(resolveSet(predicates, typeIri, shard), finalI);
                }));
            }
        }
        // invokeAll blocks until every task is done. An exception thrown inside a task is held in
        // its Future and rethrown by get, so it reaches this catch like interruption or rejection.
        try {
            for (Future<Object> future : executor.invokeAll(tasks)) {
                future.get();
            }
        } catch (Exception ex) {
            // Any task failure, interruption or rejection ends the whole call; shards already
            // replaced by finished tasks stay replaced.
            throw new IllegalStateException(ex);
        }

        return elems;
    }

    private Set<Long> resolveSet(Constraint criterion, String typeIri, Set<Long> elements) {
        Set<Long> results = CollectionFactory.newCompactLongSet(initialCapacity(elements));
        // The type IRI is resolved to a class id once here and passed down to every scan.
        long classId = dictionary.findId(typeIri, TripleRole.OBJECT);
        // we use queue, such that the disjunction operator can execute sub-operators for each branch
        // and combine results accordingly
        var queue = new AtomicReference<>(results);
        resolveInto(criterion, classId, elements, queue);
        return queue.get();
    }

    private int initialCapacity(Set<Long> elems) {
        // Sizes result sets at 70% of the input, for example 1000 elements give a capacity of 700;
        // this is only an allocation hint and the set still grows.
        return (int) (elems.size() * 0.7);
    }

    /**
     * Leaf filters add their matches to the current result set, so within a disjunction the
     * branches form a union. A Conjunction builds its own set instead. That set replaces the
     * shared one while the shared set is still empty, so the result is not copied, and is added
     * into it otherwise.
     */
    private void resolveInto(Constraint filter, long classId, Set<Long> elements, @NotNull AtomicReference<Set<Long>> currentResults) {
        if (filter instanceof Conjunction) {
            // t1 AND t2 .. AND tn = ((t1 AND t2) AND t3) ...
            Set<Long> conjunctionResults = applyConjunction((Conjunction) filter, classId, elements);
            if (currentResults.get().isEmpty()) {
                currentResults.set(conjunctionResults);
            } else {
                currentResults.get().addAll(conjunctionResults);
            }
        } else if (filter instanceof Disjunction) {
            applyDisjunction((Disjunction) filter, classId, elements, currentResults);
        } else if (filter instanceof ContainsFilter) {
            applyPropertyFilter((ContainsFilter) filter, classId, elements, currentResults.get());
        } else if (filter instanceof LiteralPropertyConstraint) {
            applyLiteralFilter((LiteralPropertyConstraint) filter, elements, currentResults.get(), classId);
        } else if (filter instanceof CategoryConstraint) {
            applyCategoryFilter((CategoryConstraint) filter, elements, currentResults.get());
        } else if (filter instanceof IndividualSetConstraint) {
            applySetFilter((IndividualSetConstraint) filter, elements, currentResults.get());
        } else if (filter instanceof ExistsFilter) {
            applyPredicate(classId, (ExistsFilter) filter, elements, currentResults.get());
        } else if (filter instanceof AttributeFilter) {
            applyNavigation((AttributeFilter) filter, classId, elements, currentResults.get());
        } else if (filter instanceof IriConstraint) {
            // IriConstraint is rejected here the same way as any unknown constraint type.
            throw new HierarchyBuildException("Filter model not supported for query resolution: " + filter.getClass());
        } else if (filter instanceof IndividualIriContainsFilter) {
            applyStringFilter((IndividualIriContainsFilter) filter, elements, currentResults.get());
        } else {
            throw new HierarchyBuildException("Filter model not supported for query resolution: " + filter.getClass());
        }
    }

    /**
     * Example with elements {1,2,3} where only subject 2 has the property: without minus, 2 is
     * added; with minus, 1 and 3 are added. Without minus, every scanned subject is added as
     * delivered, so this relies on the scan restricting subjects to elements.
     */
    private void applyPredicate(long classId, @NotNull ExistsFilter predicate, Set<Long> elements, Set<Long> currentResults) {
        long property = dictionary.findId(predicate.getSubject(), TripleRole.PREDICATE);
        boolean add = !predicate.getMinus();
        // With minus the subjects that have the property are collected apart, so that results of
        // earlier disjunction branches stay in currentResults.
        Set<Long> hits = add ? currentResults : CollectionFactory.newCompactLongSet(initialCapacity(elements));
        scanBySubject(elements, classId, new IdTriple(0, property, 0), triple -> hits.add(triple.getSubject()));
        if (!add) {
            // all elements from the initial result set are in the solution, if they are not contained in the following inner join operation
            for (long el : elements) {
                if (!hits.contains(el)) {
                    currentResults.add(el);
                }
            }
        }
    }

    /**
     * Each operand is evaluated only on the previous operand's output, so the set can only shrink.
     * For elements {1..10}, if the first operand keeps {2,4,6}, the second sees just those three.
     * Every operand gets a fresh result set. With no operands the input set itself is returned.
     */
    private @NotNull Set<Long> applyConjunction(@NotNull Conjunction filter, long indClassId, Set<Long> elements) {
        var operands = filter.getConstraints();
        Set<Long> results = elements;
        for (var o : operands) {
            Set<Long> conjunctionResults = CollectionFactory.newCompactLongSet(initialCapacity(results));
            var queue = new AtomicReference<>(conjunctionResults);
            resolveInto(o, indClassId, results, queue);
            results = queue.get();
        }
        return results;
    }

    /**
     * Every branch is evaluated against the same full individual set and writes into the shared
     * reference, which gives the union. A Conjunction branch swaps the reference while it is still
     * empty, so later branches add into that conjunction's set. resolveInto ignores the return
     * value.
     */
    private @NotNull Set<Long> applyDisjunction(@NotNull Disjunction filter, long indClassId, Set<Long> individualSet, AtomicReference<Set<Long>> currentResults) {
        var operands = filter.getConstraints();
        for (var o : operands) {
            resolveInto(o, indClassId, individualSet, currentResults);
        }
        return currentResults.get();
    }

    /**
     * Parses the literal into a typed value and selects the dictionary id section for its
     * datatype. It then turns the criterion into a boundary id and scans the property's triples by
     * subject. Each object is compared against that boundary, and with minus the outcome is
     * inverted.
     */
    private void applyLiteralFilter(@NotNull LiteralPropertyConstraint filter, Set<Long> elements, Set<Long> currentResults, long indClassId) {
        var op = filter.getProperty();
        var literal = filter.getLiteral();

        var crit = LiteralConverter.parseObject(literal.toString());
        var type = literal.getCoreDatatype().asXSDDatatype().orElseThrow();
        DataType dataType = LiteralConverter.typeByIri.get(type.toString());

        final TermKind columnType;
        // Holds the ids of the datatype's section; in the non-date branches, object ids outside
        // this set never match and are never added, even with minus.
        var dr = TreeRangeSet.<Long>create();
        switch (dataType) {
            case BOOLEAN -> {
                columnType = TermKind.BOOLEAN_LITERAL;
                dr.add(dictionary.getSectionRange(ColumnType.BOOLEAN_LITERAL));
            }
            case DATE_TIME -> {
                columnType = TermKind.DATE_TIME_LITERAL;
                dr.add(dictionary.getSectionRange(ColumnType.DATE_TIME_LITERAL));
            }
            case TIME -> {
                columnType = TermKind.TIME_LITERAL;
                dr.add(dictionary.getSectionRange(ColumnType.TIME_LITERAL));
            }
            case DATE -> {
                columnType = TermKind.DATE_LITERAL;
                dr.add(dictionary.getSectionRange(ColumnType.DATE_LITERAL));
            }
            case EXTENDED_DECIMAL -> {
                columnType = TermKind.EXTENDED_DECIMAL_LITERAL;
                dr.add(dictionary.getSectionRange(ColumnType.EXTENDED_DECIMAL_LITERAL));
                Long nan = dictionary.upperBoundOf(ExtendedNumber.nan(), TermKind.EXTENDED_DECIMAL_LITERAL);

                // NaN only takes part in equality comparisons
                if ((nan != -1) && filter.getProperty() != ComparisonOperator.EQUAL) {
                    dr.remove(Range.closed(nan, nan));
                }
            }
            case STRING -> {
                columnType = TermKind.STRING_LITERAL;
                dr.add(dictionary.getSectionRange(ColumnType.STRING_LITERAL));
                // Example: a criterion abc becomes "abc", while one that already starts with a
                // quote is left unchanged.
                if ((crit != null && !((String) crit).startsWith("\""))) {
                    // compare against the quoted lexical form
                    crit = "\"" + crit + "\"";
                }
            }
            default -> {
                throw new IllegalStateException("Class not supported for filter operation: " + literal.getClass().getSimpleName());
            }
        }
        long minId;
        long maxId;
        boolean stringIndexed = columnType.equals(TermKind.STRING_LITERAL) && stringIndex != null;
        // Each case computes a single boundary id, and op.compare later decides which side of it
        // matches. LESS_THAN and GREATER_THAN_OR_EQUAL share one boundary, and LESS_THAN_OR_EQUAL
        // and GREATER_THAN share the other.
        switch (op) {
            case EQUAL:
                if (stringIndexed) {
                    minId = stringIndex.floorId((String) crit);
                    maxId = stringIndex.ceilingId((String) crit);
                } else {
                    minId = dictionary.lowerBoundOf(crit, columnType);
                    maxId = dictionary.upperBoundOf(crit, columnType);
                }

                // Equal floor and ceiling ids mean the value has exactly one id. Otherwise minId
                // becomes -1, the same not-found marker that findId returns in the category
                // lookup.
                if (maxId == minId) {
                    minId = maxId;
                } else {
                    minId = -1;
                }
                break;
            case LESS_THAN:
            case GREATER_THAN_OR_EQUAL:
                if (stringIndexed) {
                    minId = stringIndex.ceilingId((String) crit);
                } else {
                    minId = dictionary.upperBoundOf(crit, columnType);
                }
                break;
            case LESS_THAN_OR_EQUAL:
            case GREATER_THAN:
                if (stringIndexed) {
                    minId = stringIndex.floorId((String) crit);
                } else {
                    minId = dictionary.lowerBoundOf(crit, columnType);
                }
                break;
            default:
                throw new IllegalStateException("Operator not supported: " + op);
        }

        Consumer<IdTriple> tripleConsumer;
        // With a string index, the triple's object and the boundary are compared by rank rather
        // than by raw id. The != works as an exclusive or with minus: a match without minus adds
        // the subject, and so does a non-match with minus.
        if (columnType.equals(TermKind.STRING_LITERAL) && stringIndex != null) {
            long targetRank = stringIndex.rankOf(minId);
            tripleConsumer = (IdTriple triple) -> {
                long value = triple.getObject();
                if (dr.contains(value)) {
                    if (filter.getMinus() != op.compare(stringIndex.rankOf(value), targetRank)) {
                        // neg xor semantic
                        currentResults.add(triple.getSubject());
                    }
                }
            };
        } else {
            // The lambdas below need an effectively final copy of the boundary id.
            long finalMinId = minId;
            switch (dataType) {
                case DATE_TIME -> {
                    // A date criterion that parsed to null cannot be compared, so the call fails
                    // at once.
                    if (crit == null) {
                        throw new IllegalStateException();
                    }
                    DateTime start = (DateTime) crit;
                    tripleConsumer = (IdTriple triple) -> {
                        long value = triple.getObject();
                        boolean match;
                        // handle case where only one side is a date/time (instance) value and the other
                        // a literal value
                        var literalValue = dictionary.getLiteralValue(value);
                        // A stored LocalDate against a DateTime criterion is compared by value
                        // with compareDate. Every other object falls back to the id comparison
                        // within the DATE_TIME section.
                        if (literalValue instanceof LocalDate d) {
                            match = op.compareDate(d, start);
                        } else {
                            match = dr.contains(value) && op.compare(value, finalMinId);
                        }
                        if (filter.getMinus() != match) {
                            currentResults.add(triple.getSubject());
                        }
                    };
                }
                case DATE -> {
                    if (crit == null) {
                        throw new IllegalStateException();
                    }
                    LocalDate start = (LocalDate) crit;
                    tripleConsumer = (IdTriple triple) -> {
                        long value = triple.getObject();
                        boolean match;
                        // handle case where only one side is a date/time (instance) value and the other
                        // a literal value
                        var literalValue = dictionary.getLiteralValue(value);
                        // This is the mirror case: a stored DateTime against a LocalDate criterion
                        // is compared by value, and everything else is compared by id within the
                        // DATE section.
                        if (literalValue instanceof DateTime d) {
                            match = op.compareDate(d, start);
                        } else {
                            match = dr.contains(value) && op.compare(value, finalMinId);
                        }
                        if (filter.getMinus() != match) {
                            currentResults.add(triple.getSubject());
                        }
                    };
                }
                default -> {
                    // Booleans, times, extended decimals and strings without a string index are
                    // compared purely by id within the section range.
                    tripleConsumer = (IdTriple triple) -> {
                        long value = triple.getObject();
                        if (dr.contains(value)) {
                            if (filter.getMinus() != op.compare(value, finalMinId)) {
                                currentResults.add(triple.getSubject());
                            }
                        }
                    };
                }
            }
        }

        var property = dictionary.findId(filter.getCriterion().getSubject(), TripleRole.PREDICATE);
        // The pattern sets only the predicate position, with subject and object left at 0.
        scanBySubject(elements, indClassId, new IdTriple(0, property, 0), tripleConsumer);
    }

    private void applyNavigation(@NotNull AttributeFilter filter, long indClassId, Set<Long> elements, Set<Long> results) {
        traverseNavigation(filter, indClassId, elements, results);
    }

    /**
     * Tests the dictionary string of each element id itself rather than any property value, so no
     * triple scan runs.
     */
    private void applyStringFilter(IndividualIriContainsFilter filter, Set<Long> elements, Set<Long> queue) {
        var matchPredicate = StringMatchMode.createPredicate(filter.getStringFilterType(), filter.getContainsFilter());
        elements.forEach(criterion -> {
            String comparedString = dictionary.getObjectString(criterion).toString();
            var match = matchPredicate.test(comparedString);
            if (filter.getMinus() != match) {
                queue.add(criterion);
            }
        });
    }

    /**
     * A scanned triple counts only if its subject is in elements; the literal value is fetched
     * before that check. The value must first pass filter.matches. Only then is its lexical form
     * tested, and minus inverts only that second test. With minus, a subject that has one
     * non-matching value is added even if another of its values matches.
     */
    private void applyPropertyFilter(@NotNull ContainsFilter filter, long indClassId, Set<Long> elements, Set<Long> queue) {
        DirectedTerm term = filter.getCriterion();
        long property = dictionary.findId(term.getSubject(), TripleRole.PREDICATE);

        var containsPredicate = StringMatchMode.createPredicate(filter.getFilterType(), filter.getValue());
        Consumer<IdTriple> tripleConsumer = (IdTriple triple) -> {
            long indId = triple.getSubject();
            long id = triple.getObject();
            String comparedString = dictionary.getLiteralValue(id).toString();
            if (!elements.contains(indId)) {
                return;
            }
            boolean match = filter.matches(comparedString);
            if (match) {
                // Quoted literal strings are reduced to their lexical form before the match
                // predicate sees them.
                if (comparedString.startsWith("\"")) {
                    comparedString = LiteralConverter.getLexicalForm(comparedString);
                }
                match = containsPredicate.test(comparedString);
                if (filter.getMinus() != match) {
                    queue.add(indId);
                }
            }
        };

        scanBySubject(elements, indClassId, new IdTriple(0, property, 0), tripleConsumer);
    }

    private void applyCategoryFilter(@NotNull CategoryConstraint filter, @NotNull Set<Long> elements, Set<Long> queue) {
        var category = filter.getCategory();
        if (category == null) {
            throw new IllegalStateException("Category for filtering cannot be null.");
        }
        // With minus the filter keeps the elements outside the category; without minus it keeps
        // those inside it.
        if (filter.getMinus()) {
            for (long l : elements) {
                if (!category.contains(l)) {
                    queue.add(l);
                }
            }
        } else {
            for (long l : elements) {
                if (category.contains(l)) {
                    queue.add(l);
                }
            }
        }
    }

    /**
     * Example with set {2,5} and elements {1,2,3}: without minus the filter loops over the set and
     * keeps 2; with minus it loops over elements and keeps 1 and 3.
     */
    private void applySetFilter(@NotNull IndividualSetConstraint filter, Set<Long> elements, Set<Long> results) {
        @NotNull Set<Long> set = filter.resolveIds(dictionary);
        if (filter.getMinus()) {
            for (long e : elements) {
                if (!set.contains(e)) {
                    results.add(e);
                }
            }
        } else {
            for (long i : set) {
                if (elements.contains(i)) {
                    results.add(i);
                }
            }
        }
    }

    /**
     * Outgoing navigation collects subjects of triples with relation to navTarget; incoming
     * collects objects of triples from navTarget. Without minus, only scanned ids in elements are
     * kept. With minus, the elements that no scanned triple reaches are kept.
     */
    private void traverseNavigation(@NotNull AttributeFilter filter, long indClassId, Set<Long> elements, @NotNull Set<Long> results) {
        DirectedTerm crit = filter.getCriterion();

        boolean fwdNavigation = crit.getDirection() == EdgeDirection.OUT;
        long relation = dictionary.findId(crit.getSubject(), TripleRole.PREDICATE);
        // The navigation target is looked up as an object id for outgoing edges and as a subject
        // id for incoming ones.
        TripleRole role = fwdNavigation ? TripleRole.OBJECT : TripleRole.SUBJECT;
        long navTarget = dictionary.findId(crit.getObject(), role);

        // index scan
        ClassNode cls = nodeMap.get(indClassId);
        // With minus, reached ids go into a separate set, so only the unreached elements are added
        // to results.
        Set<Long> hits = filter.getMinus() ? CollectionFactory.newCompactLongSet(initialCapacity(elements)) : results;
        if (fwdNavigation) {
            // Without an order the query returns the index cursor followed by the store cursor.
            var triples = query(cls, new IdTriple(0, relation, navTarget), EdgeDirection.OUT, null, false);
            while (triples.hasNext()) {
                var el = triples.next().getSubject();
                if (elements.contains(el)) {
                    hits.add(el);
                }
            }
        } else {
            // The incoming direction reads the node store alone, with the target in the subject
            // position.
            var triplePattern = new IdTriple(navTarget, relation, 0);
            Iterator<IdTriple> iter = store.queryByNode(cls, triplePattern, EdgeDirection.IN,
                    null, false);
            while (iter.hasNext()) {
                var el = iter.next().getObject();
                if (elements.contains(el)) {
                    hits.add(el);
                }
            }
        }
        if (filter.getMinus()) {
            for (long el : elements) {
                if (!hits.contains(el)) {
                    results.add(el);
                }
            }
        }
    }

    /**
     * Subclasses decide how to find the matching triples; elements may be null and each match is
     * handed to the consumer.
     */
    protected abstract void scanByPredicate(@Nullable Set<Long> elements, long indClassId,
                                            IdTriple triplePattern,
                                            Consumer<IdTriple> tripleConsumer);

    protected abstract void scanByObject(@Nullable Set<Long> elements, long indClassId,
                                         IdTriple triplePattern,
                                         Consumer<IdTriple> tripleConsumer);

    protected abstract void scanBySubject(@Nullable Set<Long> elements, long indClassId,
                                          IdTriple triplePattern,
                                          Consumer<IdTriple> tripleConsumer);

    public PvIndices getIndexContext() {
        return indices;
    }

    public CompactDictionary getDictionary() {
        return this.dictionary;
    }

    public CtcIndices getIndexAccess() {
        return this.store;
    }

    public PropertyIndex getIndexStore() {
        return indexer;
    }

    /**
     * Resolves the name as an object id and passes it on as the class id.
     */
    public SizedTripleIterator<IdTriple> queryByObjectName(String name, @NotNull IdTriple triplePattern,
                                                           @NotNull EdgeDirection search,
                                                           @Nullable TripleOrder takeBy) {
        long id = dictionary.findId(name, TripleRole.OBJECT);
        return queryById(id, triplePattern, search, takeBy);
    }

    /**
     * The id is used as a class id key; if it is not in nodeMap, a null class node is passed on to
     * query.
     */
    public SizedTripleIterator<IdTriple> queryById(long subject, @NotNull IdTriple triplePattern,
                                                   @NotNull EdgeDirection search,
                                                   @Nullable TripleOrder takeBy) {
        ClassNode cls = nodeMap.get(subject);
        return query(cls, triplePattern, search, takeBy, false);
    }

    /**
     * For outgoing edges the property index and the node store are both queried. Without an order
     * their cursors are concatenated, index first; with an order they are merged by takeBy.
     * Incoming edges come from the node store alone.
     */
    public @NotNull SizedTripleIterator<IdTriple> query(ClassNode cls, @NotNull IdTriple triplePattern, @NotNull EdgeDirection search, @Nullable
    TripleOrder takeBy, boolean lookAhead) {

        List<SizedTripleIterator<IdTriple>> sources = new ArrayList<>();
        if (search.equals(EdgeDirection.OUT)) {
            sources.add(indices.queryByIndex(cls, triplePattern, takeBy, lookAhead));
            sources.add(store.queryByNode(cls, triplePattern, search, takeBy, lookAhead));

            if (takeBy == null) {
                return new ConcatCursor<>(sources);
            } else {
                return new MergeCursor<>(sources, takeBy, IdTriple::new);
            }
        } else {
            return store.queryByNode(cls, triplePattern, search, takeBy, lookAhead);
        }
    }

    public ContainerIndex getContainerIndex() {
        return containerIndex;
    }
}
