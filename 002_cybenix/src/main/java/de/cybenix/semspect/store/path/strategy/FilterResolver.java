/*
 * Evaluates a tree of filter models against a set of subject ids and returns the ids that pass.
 * The public entry points first bind category names in the model to category objects, then walk
 * the tree. Conjunctions feed each child's result into the next child, disjunctions let every
 * child add to one shared output set, and leaf filters test ids by category, membership, lexical
 * string, literal comparison, predicate value or edge presence. Tests that need stored triples go
 * through the abstract enumeration hooks, so subclasses decide how matching triples are found. It
 * also exposes iterators that combine the two underlying indices for a class node.
 */
package de.cybenix.semspect.store.path.strategy;

import com.google.common.collect.Range;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.common.dictionary.Dictionary;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.dictionary.TermKind;
import de.cybenix.common.graph.Category;
import de.cybenix.common.graph.Graph;
import de.cybenix.common.triples.iterators.union.FilteredUnionIterator;
import de.cybenix.common.triples.iterators.union.UnionIterator;
import de.cybenix.common.triples.model.Triple;
import de.cybenix.common.triples.model.TripleComparator;
import de.cybenix.common.triples.model.TripleComponent;
import de.cybenix.common.triples.model.iteration.TripleIterator;
import de.cybenix.common.util.ShardedSets;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.shardedset.ShardedLongSet;
import de.cybenix.common.util.types.ComparisonOperator;
import de.cybenix.common.util.types.DataType;
import de.cybenix.common.util.types.LiteralSection;
import de.cybenix.semspect.store.exploration.categories.CategoryStore;
import de.cybenix.semspect.store.exploration.core.paths.PathStep;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.navigation.edges.Direction;
import de.cybenix.semspect.store.query.filters.Change;
import de.cybenix.semspect.store.query.filters.ChangeRecorder;
import de.cybenix.semspect.store.query.filters.ComparisonFilter;
import de.cybenix.semspect.store.query.filters.Conjunction;
import de.cybenix.semspect.store.query.filters.Disjunction;
import de.cybenix.semspect.store.query.filters.EdgeFilter;
import de.cybenix.semspect.store.query.filters.MembershipFilter;
import de.cybenix.semspect.store.query.filters.PredicateValueFilter;
import de.cybenix.semspect.store.query.filters.StatementUpdate;
import de.cybenix.semspect.store.query.filters.StringFilter;
import de.cybenix.semspect.store.query.filters.StringPredicates;
import de.cybenix.semspect.store.query.filters.UnsupportedFilter;
import de.cybenix.semspect.store.query.path.PathResolver;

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
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.apache.jena.atlas.lib.NotImplemented;
import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.base.CoreDatatype;

public abstract class FilterResolver extends PathResolver {

    /**
     * Store of the data index, cast to Graph; subclasses read class members from it when no input
     * set is given.
     */
    protected final Graph     graph;

    /**
     * Class nodes by id, taken from the closure index's store; turns a class id into the node the
     * iterators need.
     */
    protected final Map<Long,
      ClassNode>               nodesById;

    /**
     * May be null; when present, string comparisons use its ids and ordinals instead of the
     * dictionary's bounds.
     */
    protected final LanguageSortingIndex           stringRangeIndex;

    /**
     * May be null; it is only consulted for category names that the term dictionary does not know.
     */
    protected final CategoryStore         classResolver;


    public FilterResolver(final PredicateValueIndices data, final ClosureIndices index, final MatchMode propertyIndex, @Nullable final CategoryStore classResolver, @Nullable final LanguageSortingIndex stringRangeIndex) {

        super(data, index, propertyIndex);

        this.nodesById = index.getStore()
                              .getNodes();
        this.stringRangeIndex = stringRangeIndex;
        this.classResolver = classResolver;
        graph = (Graph) data.getStore();
    }


    /**
     * The model is recorded first, then each StatementUpdate in its stream gets its category
     * object. A name with a dictionary id other than -1 maps to the store's class for that id, an
     * unknown name falls back to classResolver, and with no classResolver the call fails.
     * filterByCategory depends on this having run.
     */
    private void resolveCategories(final Set<Long> set, final String modelId, final Change model) {

        new ChangeRecorder(dataIndex, valueIndex, modelId, set.size()).record(model);
        model.stream()
             .forEach(change -> {

                 if (change instanceof StatementUpdate statements) {
                     long id = termDictionary.lookupId(statements.getCategoryName(), TripleComponent.OBJECT);
                     if (id == -1) {
                         if (classResolver == null) {
                             throw new IllegalStateException("Category " + statements.getCategoryName() + " is not a RDF class from the data set.");
                         }
                         statements.setCategory(classResolver.findByName(statements.getCategoryName()));
                     } else {
                         statements.setCategory(store.classById(id));
                     }
                 }
             });
    }


    /**
     * Categories are bound before evaluation; the returned set is built by resolveModel and is a
     * different set from input.
     */
    public Set<Long> resolveFilter(final Set<Long> input, final String modelId, final Change model) {

        resolveCategories(input, modelId, model);

        return resolveModel(model, modelId, input);
    }


    /**
     * Evaluates the model per shard of input on the executor and writes each shard's result back
     * into input at the same index, so the returned set is the input object itself, now holding
     * the results. Empty shards get no task and stay as they are. Categories are bound once
     * beforehand, so all tasks share the same bound model.
     */
    public Set<Long> resolveParallel(final ShardedLongSet input, final String modelId, final Change model, final ExecutorService executor) {

        resolveCategories(input, modelId, model);

        List<Callable<Object>> modelResolvers = new ArrayList<>();
        List<Set<Long>> shards = input.getShards();
        for (int i = 0; i < shards.size(); i++) {
            Set<Long> segment = shards.get(i);
            if (!segment.isEmpty()) {
                final int finalI = i;
                modelResolvers.add(Executors.callable(() -> {
                    // Each task reads only its own shard and writes only its own slot of input,
                    // selected by the captured index.
                    Set<Long> result = resolveModel(model, modelId, segment);
                    input.setShard(result, finalI);
                }));
            }
        }
        try {
            // Blocks until every task has finished; interruption, rejection or a failed task is
            // rethrown unchecked.
            for (Future<Object> future : executor.invokeAll(modelResolvers)) {
                future.get();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return input;
    }


    /**
     * The model id is looked up as an object term to get the class id the enumeration hooks need.
     * The reference starts as an empty set sized from the input, and a top-level conjunction may
     * replace it with its own result, so the value is read back from the reference rather than
     * returning output.
     */
    private Set<Long> resolveModel(final Change model, final String modelId, final Set<Long> input) {

        ShardedLongSet output = ShardedSets.create(estimateCapacity(input));

        long classId = termDictionary.lookupId(modelId, TripleComponent.OBJECT);
        AtomicReference<Set<Long>> reference = new AtomicReference<>(output);
        dispatch(model, classId, input, reference);

        return reference.get();
    }


    /**
     * Pre-sizes result sets at 70% of the input size, e.g. 1,000 ids give 700 and a single id
     * gives 0.
     */
    private int estimateCapacity(final Set<Long> input) {

        return (int) (input.size() * 0.7);
    }


    /**
     * Leaf filters add passing ids to the accumulator's current set, while the conjunction branch
     * may install a new set. When the accumulator is still empty the conjunction's result becomes
     * it, otherwise that result is added to it, which lets a conjunction sit inside a disjunction
     * beside other branches.
     */
    private void dispatch(final Change model, final long classId, final Set<Long> input, final AtomicReference<Set<Long>> accumulator) {

        if (model instanceof Conjunction conjunction) {
            Set<Long> result = resolveConjunction(conjunction, classId, input);
            if (accumulator.get()
                           .isEmpty()) {
                accumulator.set(result);
            } else {
                accumulator.get()
                           .addAll(result);
            }
        } else if (model instanceof Disjunction disjunction) {
            resolveDisjunction(disjunction, classId, input, accumulator);

        } else if (model instanceof PredicateValueFilter predicateValueFilter) {
            filterByPredicateValue(predicateValueFilter, classId, input, accumulator.get());

        } else if (model instanceof ComparisonFilter comparisonFilter) {
            resolveComparison(comparisonFilter, input, accumulator.get(), classId);

        } else if (model instanceof StatementUpdate statementUpdate) {
            filterByCategory(statementUpdate, input, accumulator.get());

        } else if (model instanceof MembershipFilter membershipFilter) {
            filterByMembership(membershipFilter, input, accumulator.get());

        } else if (model instanceof EdgeFilter edgeFilter) {
            resolvePathStep(edgeFilter, classId, input, accumulator.get());

        } else if (model instanceof UnsupportedFilter) {
            // UnsupportedFilter ends evaluation with the same exception as a model type that has
            // no branch.
            throw new NotImplemented("Filter model not supported for query resolution: " + model.getClass());

        } else if (model instanceof StringFilter stringFilter) {
            filterByString(stringFilter, input, accumulator.get());

        } else {
            throw new NotImplemented("Filter model not supported for query resolution: " + model.getClass());
        }
    }


    /**
     * Each child sees only the ids the previous child kept and writes into a fresh set, so the
     * chain narrows step by step. For example, with input {1,2,3}, a first child keeping {1,2} and
     * a second keeping {2}, the result is {2}. With no children the input set itself is returned.
     */
    private Set<Long> resolveConjunction(final Conjunction conjunction, final long classId, final Set<Long> input) {

        Set<Long> result = input;
        for (Change model : conjunction.getFilters()) {
            Set<Long> output = ShardedSets.create(estimateCapacity(result));
            AtomicReference<Set<Long>> reference = new AtomicReference<>(output);
            dispatch(model, classId, result, reference);
            result = reference.get();
        }
        return result;
    }


    /**
     * Every branch reads the same input and adds to the same accumulator, so the result is the
     * union of the branches; an id passing two branches is stored once because the target is a
     * set.
     */
    private Set<Long> resolveDisjunction(final Disjunction disjunction, final long classId, final Set<Long> input, final AtomicReference<Set<Long>> accumulator) {

        for (Change model : disjunction.getFilters()) {
            dispatch(model, classId, input, accumulator);
        }
        return accumulator.get();
    }


    /**
     * The literal's value is parsed and its XSD datatype picks the term kind and the dictionary
     * section holding that kind, and the operator turns the value into one bound id. Triples
     * carrying only the filter's predicate id are then enumerated, and a subject is kept when its
     * object lies in the section and the operator holds against the bound, with negation flipping
     * the outcome.
     */
    private void resolveComparison(final ComparisonFilter filter, final Set<Long> input, final Set<Long> output, final long classId) {

        ComparisonOperator operator = filter.getOperator();
        Literal literal = filter.getLiteral();

        Comparable<?> literalValue = XsdLiterals.parseValue(literal.toString());
        CoreDatatype.XSD datatypeToken = (CoreDatatype.XSD)literal.getCoreDatatype().asXSDDatatype().orElseThrow();
        DataType type = XsdLiterals.datatypeToToken.get(datatypeToken.toString());
        TermKind kind;
        Range<Long> range;
        switch (type) {
            case BIG_DECIMAL -> {
                kind = TermKind.BIG_DECIMAL_LITERAL;
                range = termDictionary.getSectionRange(LiteralSection.BIG_DECIMAL_LITERAL);
            }
            case STRING -> {
                kind = TermKind.STRING_LITERAL;
                range = termDictionary.getSectionRange(LiteralSection.STRING_LITERAL);
                // String values are wrapped in double quotes unless they already start with one,
                // e.g. abc becomes "abc" while "abc" stays as it is.
                String target = (String) literalValue;
                if (!target.startsWith("\"")) {
                    target = "\"" + target + "\"";
                }
                literalValue = target;
            }
            case DATE_TIME -> {
                kind = TermKind.DATE_TIME_LITERAL;
                range = termDictionary.getSectionRange(LiteralSection.DATE_TIME_LITERAL);
            }
            case DATE -> {
                kind = TermKind.DATE_LITERAL;
                range = termDictionary.getSectionRange(LiteralSection.DATE_LITERAL);
            }
            case TIME -> {
                kind = TermKind.TIME_LITERAL;
                range = termDictionary.getSectionRange(LiteralSection.TIME_LITERAL);
            }
            case BOOLEAN -> {
                kind = TermKind.BOOLEAN_LITERAL;
                range = termDictionary.getSectionRange(LiteralSection.BOOLEAN_LITERAL);
            }
            default -> throw new IllegalStateException("Class not supported for filter operation: " + literal.getClass()
                                                                                                            .getSimpleName());

        }
        long bound;

        boolean isStringLiteral = kind.equals(TermKind.STRING_LITERAL);
        boolean useStringIndex = isStringLiteral && stringRangeIndex != null;

        switch (operator) {
            case LESS_THAN -> {
                if (useStringIndex) {
                    bound = stringRangeIndex.ceilingId((String) literalValue);
                } else {
                    bound = termDictionary.findUpperBound(literalValue, kind);
                }
            }
            case LESS_THAN_OR_EQUAL -> {
                if (useStringIndex) {
                    bound = stringRangeIndex.floorId((String) literalValue);
                } else {
                    bound = termDictionary.findLowerBound(literalValue, kind);
                }
            }
            case EQUAL -> {
                // For EQUAL both a lower and an upper lookup are made on the same value.
                long lower = useStringIndex ? stringRangeIndex.floorId((String) literalValue) : termDictionary.findLowerBound(literalValue, kind);
                long upper = useStringIndex ? stringRangeIndex.ceilingId((String) literalValue) : termDictionary.findUpperBound(literalValue, kind);
                // Matching floor and ceiling ids mean both lookups landed on the same term, which
                // becomes the bound; otherwise the bound is -1.
                if (upper == lower) {
                    bound = upper;
                } else {
                    bound = -1;
                }
            }
            case GREATER_THAN -> {
                if (useStringIndex) {
                    bound = stringRangeIndex.floorId((String) literalValue);
                } else {
                    bound = termDictionary.findLowerBound(literalValue, kind);
                }
            }
            case GREATER_THAN_OR_EQUAL -> {
                if (useStringIndex) {
                    bound = stringRangeIndex.ceilingId((String) literalValue);
                } else {
                    bound = termDictionary.findUpperBound(literalValue, kind);
                }
            }
            default -> throw new IllegalStateException("Operator not supported: " + operator);
        }
        Consumer<Triple> adapter;
        if (isStringLiteral && stringRangeIndex != null) {
            // With a string index, both the bound and each object are compared as ordinals from
            // that index, not as raw ids.
            long strBound = stringRangeIndex.getOrdinal(bound);
            adapter = (t) -> {

                long value = t.getObject();
                // Objects outside the kind's section are skipped before the comparison, so a value
                // of another type never adds a subject, negated or not.
                if (range.contains(value) && filter.isNegated() != operator.compare(stringRangeIndex.getOrdinal(value), strBound)) {
                    output.add(t.getSubject());
                }
            };
        } else {
            // Copied because bound is assigned inside a switch and is not effectively final for
            // the lambda.
            final long finalBound = bound;
            adapter = (t) -> {

                long value = t.getObject();
                if (range.contains(value) && filter.isNegated() != operator.compare(value, finalBound)) {
                    output.add(t.getSubject());
                }
            };
        }
        // The predicate term becomes the only id set in the pattern; input and class id are passed
        // on, so the subclass decides how the matching triples are found.
        long predicateId = termDictionary.lookupId(filter.getPath()
                                                         .getPredicate(), TripleComponent.PREDICATE);
        enumerateMatches(input, classId, new Triple(0, predicateId, 0), adapter);
    }


    private void resolvePathStep(final EdgeFilter filter, final long classId, final Set<Long> input, final Set<Long> output) {

        resolveEdges(filter, classId, input, output);
    }


    /**
     * Tests the lexical value of each input id itself, not of any object it points to; negation
     * keeps the ids whose test fails.
     */
    private void filterByString(final StringFilter filter, final Set<Long> input, final Set<Long> output) {

        Predicate<String> predicate = StringPredicates.forPattern(filter.getPattern(), filter.getMatchMode());
        input.forEach(subjectId -> {

            boolean result = predicate.test(termDictionary.getLexicalValue(subjectId)
                                                          .toString());
            if (filter.isNegated() != result) {
                output.add(subjectId);
            }
        });
    }


    /**
     * For each enumerated triple whose subject is in input, the object's typed value must first
     * pass filter.matches, and a failing value adds nothing even when negated. Quoted values are
     * reduced to their lexical form before the pattern test, and negation flips that test. A
     * subject with several values is kept if any one of them passes.
     */
    private void filterByPredicateValue(final PredicateValueFilter filter, final long classId, final Set<Long> input, final Set<Long> output) {

        PathStep step = filter.getPath();
        long predicateId = termDictionary.lookupId(step.getPredicate(), TripleComponent.PREDICATE);
        Predicate<String> stringPredicate = StringPredicates.forPattern(filter.getPattern(), filter.getMatchMode());

        Consumer<Triple> adapter = (t) -> {

            long subjectId = t.getSubject();
            long objectId = t.getObject();

            String value = termDictionary.getTypedValue(objectId)
                                         .toString();

            // Keeps the result within input whatever triples the enumeration yields.
            if (input.contains(subjectId)) {
                if (!filter.matches(value)) {
                    return;
                }
                if (value.startsWith("\"")) {
                    value = XsdLiterals.lexicalForm(value);
                }
                boolean result = stringPredicate.test(value);
                if (filter.isNegated() != result) {
                    output.add(subjectId);
                }
            }
        };
        enumerateMatches(input, classId, new Triple(0, predicateId, 0), adapter);
    }


    /**
     * Needs the category bound by resolveCategories and fails without it. Negated keeps input ids
     * not in the category, otherwise those in it.
     */
    private void filterByCategory(final StatementUpdate filter, final Set<Long> input, final Set<Long> output) {

        Category category = filter.getCategory();
        if (category == null) {
            throw new IllegalStateException("Category for filtering cannot be null.");
        }
        if (filter.isNegated()) {
            for (long subjectId : input) {
                if (!category.contains(subjectId)) {
                    output.add(subjectId);
                }
            }
        } else {
            for (long value : input) {
                if (category.contains(value)) {
                    output.add(value);
                }
            }
        }
    }


    /**
     * Both branches keep only ids from input: negated keeps those outside the member set,
     * otherwise it walks the member set and keeps those also in input, e.g. members {2,5} and
     * input {1,2,3} give {2}.
     */
    private void filterByMembership(final MembershipFilter membershipFilter, final Set<Long> input, final Set<Long> output) {

        Set<Long> working = membershipFilter.members(termDictionary);
        if (membershipFilter.isNegated()) {
            for (long value : input) {
                if (!working.contains(value)) {
                    output.add(value);
                }
            }
        } else {
            for (long value : working) {
                if (input.contains(value)) {
                    output.add(value);
                }
            }
        }
    }


    /**
     * The step object is looked up as an object term for an outgoing step and as a subject term
     * for an incoming one. Outgoing steps iterate the class node for triples with that predicate
     * and object and collect the subjects found in input. Incoming steps iterate the value index
     * with that subject and predicate and collect the objects found in input.
     */
    private void resolveEdges(final EdgeFilter filter, final long classId, final Set<Long> input, final Set<Long> output) {

        PathStep step = filter.getPath();
        boolean forward = step.getDirection() == Direction.OUT;
        long predicateId = termDictionary.lookupId(step.getPredicate(), TripleComponent.PREDICATE);
        TripleComponent component = forward ? TripleComponent.OBJECT : TripleComponent.SUBJECT;
        long literalId = termDictionary.lookupId(step.getObject(), component);
        ClassNode n = nodesById.get(classId);
        // A negated filter first collects the input ids that have the edge and then keeps the
        // other input ids.
        Set<Long> hits = filter.isNegated() ? ShardedSets.create(estimateCapacity(input)) : output;

        if (forward) {
            TripleIterator<Triple> results = iterateNode(n, new Triple(0, predicateId, literalId), Direction.OUT, null, false);
            while (results.hasNext()) {
                long subjectId = results.next()
                                        .getSubject();
                boolean match = input.contains(subjectId);
                if (match) {
                    hits.add(subjectId);
                }
            }
        } else {
            Iterator<Triple> results = valueIndex.iterate(n, new Triple(literalId, predicateId, 0), Direction.IN, null, false);
            while (results.hasNext()) {
                long objectId = results.next()
                                       .getObject();
                boolean match = input.contains(objectId);
                if (match) {
                    hits.add(objectId);
                }
            }
        }
        // For example input {1,2,3} with hits {2} gives {1,3}.
        if (filter.isNegated()) {
            for (long id : input) {
                if (!hits.contains(id)) {
                    output.add(id);
                }
            }
        }
    }


    /**
     * Passes the stored triples of the given class-node that match the pattern to the callback.
     *
     * @param input    subject ids to restrict the scan to, may be null
     * @param classId  identifier of the class-node that defined the {@code input}
     * @param pattern  triple pattern that will be used for scanning
     * @param callback consumer that is called on each matching triple
     */
    protected abstract void enumerateSubjects(@Nullable Set<Long> input, long classId, Triple pattern, Consumer<Triple> callback);


    /**
     * Passes the stored triples of the given class-node that match the pattern to the callback.
     *
     * @param input    subject ids to restrict the scan to, may be null
     * @param classId  identifier of the class-node that defined the {@code input}
     * @param pattern  triple pattern that will be used for scanning
     * @param callback consumer that is called on each matching triple
     */
    protected abstract void enumerateObjects(@Nullable Set<Long> input, long classId, Triple pattern, Consumer<Triple> callback);


    /**
     * Iterate over triples that match the given pattern.
     *
     * @param subjects an unsorted set of subjects, this set may be null
     * @param input    ClassId of the class whose subjects are scanned,
     * @param pattern  triple used as pattern for the scan
     * @param callback lambda to be called for each scanned triple
     */
    protected abstract void enumerateMatches(@Nullable Set<Long> subjects, long input, Triple pattern, Consumer<Triple> callback);


    public PredicateValueIndices getDataIndex() {

        return dataIndex;
    }


    public Dictionary getTermDictionary() {

        return termDictionary;
    }


    public ClosureIndices getValueIndex() {

        return valueIndex;
    }


    public MatchMode getPropertyIndex() {

        return propertyIndex;
    }


    /**
     * Resolves the class name as an object term and then iterates that class node like
     * iterateById.
     */
    public TripleIterator<Triple> iterateNamed(final String type, final Triple pattern, final Direction direction, @Nullable final TripleComparator indexSpec) {

        long id = termDictionary.lookupId(type, TripleComponent.OBJECT);
        return iterateById(id, pattern, direction, indexSpec);
    }


    /**
     * Always iterates without concurrency.
     */
    public TripleIterator<Triple> iterateById(final long nodeId, final Triple pattern, final Direction direction, @Nullable final TripleComparator indexSpec) {

        ClassNode node = nodesById.get(nodeId);
        return iterateNode(node, pattern, direction, indexSpec, false);
    }


    /**
     * Outgoing iteration combines the data index and the value index: with a comparator it uses
     * FilteredUnionIterator with that order and Triple::new, otherwise a plain UnionIterator.
     * Incoming iteration reads only the value index.
     */
    public TripleIterator<Triple> iterateNode(final ClassNode node, final Triple pattern, final Direction direction, @Nullable final TripleComparator indexSpec, final boolean concurrent) {

        List<TripleIterator<Triple>> segments = new ArrayList<>();
        if (direction.equals(Direction.OUT)) {
            segments.add(dataIndex.iterate(node, pattern, indexSpec, concurrent));
            segments.add(valueIndex.iterate(node, pattern, direction, indexSpec, concurrent));
            if (indexSpec == null) {
                return new UnionIterator<>(segments);
            } else {
                return new FilteredUnionIterator<>(segments, indexSpec, Triple::new);
            }
        } else {
            return valueIndex.iterate(node, pattern, direction, indexSpec, concurrent);
        }
    }

}
