/*
 * Static helpers that build SPARQL query text as plain strings, to be pasted into larger queries
 * by their callers. They cover triple patterns for direct and reified edges in a chosen direction,
 * UNION and OPTIONAL blocks that reach values directly or through RDF lists and containers, filter
 * clauses delegated to SparqlFilterWriter, and ORDER BY, LIMIT and OFFSET modifiers. Variable
 * names are derived from graph nodes, edges, categories and property names, and most of them are
 * reduced to letters, digits and underscores. The only shared state is a static counter that gives
 * each generated collection variable a distinct name. Jena is used to supply a prefix prologue and
 * to reparse and reserialize a finished query.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.RdfVocabulary;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.sparql.core.Prologue;
import org.eclipse.rdf4j.model.Literal;
import org.jetbrains.annotations.NotNull;

public class SparqlBuilder {
    /**
     * A SPARQL string literal holding a single dash, with its double quotes included so it can be
     * inserted into query text as it stands.
     */
    public static final Object DASH = "\"-\"";

    private static String wrapIri(String property) {
        return property.startsWith("?") || property.startsWith("<") ? property : String.format("<%s>", property);
    }

    public static String buildTriplePattern(String subject, String property, String object, Direction direction) {
        // A null arrow variable means no BIND clause is added.
        return buildBoundTriplePattern(subject, property, object, null, direction);
    }

    /**
     * Subject and object are inserted verbatim, so they must already be variables or bracketed
     * terms; only the property is wrapped.
     */
    public static String buildBoundTriplePattern(String subject, String property, String object, String arrowVar, Direction direction) {
        property = wrapIri(property);
        boolean arrow = arrowVar != null;
        String forwardTriple = String.format("%s %s %s .", subject, property, object);
        // Note the mapping: INCOMING uses the subject-property-object order, while OUTGOING uses
        // the reversed object-property-subject order.
        String backwardTriple = String.format("%s %s %s .", object, property, subject);
        String forwardArrow = "";
        String backwardArrow = "";
        if (arrow) {
            String inDirVal = Direction.INCOMING.toArrowString();
            String outDirVal = Direction.OUTGOING.toArrowString();
            String bothDirVal = Direction.BIDIRECTIONAL.toArrowString();
            // The arrow variable records which branch matched. When subject and object are bound
            // to the same node, it records the bidirectional marker instead.
            String format = " BIND(IF(%s = %s, \"%s\", \"%s\") AS %s)";
            forwardArrow = String.format(format, subject, object, bothDirVal, inDirVal, arrowVar);
            backwardArrow = String.format(format, subject, object, bothDirVal, outDirVal, arrowVar);
        }
        // The switch has no default, so the compiler requires every Direction constant to be
        // handled here.
        return switch (direction) {
            case INCOMING -> {
                forwardTriple += forwardArrow;
                yield forwardTriple + "\n";
            }
            case BIDIRECTIONAL -> {
                String forward = forwardTriple + forwardArrow;
                String backward = backwardTriple + backwardArrow;
                // Each branch carries its own BIND, so in the union the arrow variable is set to a
                // different value depending on which orientation produced the row.
                yield  """
                                {
                                    %s
                                } UNION {
                                    %s
                                }
                                """.formatted(forward, backward);
            }
            case OUTGOING -> {
                backwardTriple += backwardArrow;
                yield backwardTriple + "\n";
            }
        };
    }

    /**
     * Emits one braced path step per Vocabulary constant, with UNION only between them, so a match
     * in any vocabulary satisfies the step. If there are no constants, the result is an empty
     * string.
     */
    public static String buildDirectedUnion(String nodeVariable, String referencedVariable, String predicate, String currentVariable, Direction direction) {
        StringBuilder result = new StringBuilder();
        var vocabularies = Vocabulary.values();
        for (int i = 0; i < vocabularies.length; i++) {
            Vocabulary v = vocabularies[i];
            String pattern = SparqlBuilder.buildPathStep(nodeVariable, referencedVariable, predicate, currentVariable, direction, v);
            result.append( String.format(" { %s } \r\n", pattern));

            if (i + 1 < vocabularies.length) {
                result.append(" UNION \r\n");
            }
        }
        return result.toString();
    }

    /**
     * Matches a statement node whose subject, predicate and object terms connect the current and
     * referenced variables. For OUTGOING, the current variable is the subject; for INCOMING, it is
     * the object.
     */
    public static String buildPathStep(String nodeVariable, String referencedVariable, String predicate, String currentVariable, Direction direction, Vocabulary vocabulary) {
        StringBuilder pattern = new StringBuilder();
        // The predicate is wrapped before the recursive BIDIRECTIONAL calls, and wrapIri leaves an
        // already bracketed value alone, so it is never double-bracketed.
        predicate = wrapIri(predicate);
        // Only the vocabulary terms get angle brackets from this template; the predicate slot
        // receives the already wrapped value.
        String tripleTemplate = "%s <%s> %s .\n";
        switch (direction) {
            case OUTGOING:
                pattern.append(String.format(tripleTemplate, nodeVariable, vocabulary.getSubjectTerm(), currentVariable));
                pattern.append(String.format(tripleTemplate, nodeVariable, vocabulary.getPredicateTerm(), predicate));
                pattern.append(String.format(tripleTemplate, nodeVariable, vocabulary.getObjectTerm(), referencedVariable));
                break;
            case INCOMING:
                pattern.append(String.format(tripleTemplate, nodeVariable, vocabulary.getSubjectTerm(), referencedVariable));
                pattern.append(String.format(tripleTemplate, nodeVariable, vocabulary.getPredicateTerm(), predicate));
                pattern.append(String.format(tripleTemplate, nodeVariable, vocabulary.getObjectTerm(), currentVariable));
                break;
            case BIDIRECTIONAL:
                pattern.append("{\n");
                pattern.append(buildPathStep(nodeVariable, referencedVariable, predicate, currentVariable, Direction.OUTGOING, vocabulary));
                pattern.append("}\n");
                pattern.append("UNION\n");
                pattern.append("{\n");
                pattern.append(buildPathStep(nodeVariable, referencedVariable, predicate, currentVariable, Direction.INCOMING, vocabulary));
                pattern.append("}\n");
                break;
            default:
                throw new ServerError("Unknown direction " + direction);
        }
        return pattern.toString();
    }

    /**
     * Only equality, greater-than and less-than map to a SPARQL operator. Any other comparison
     * yields empty, and the caller must handle it another way.
     */
    public static Optional<String> toOperatorSymbol(FilterComparison comparison) {
        return switch (comparison) {
            case EQ -> Optional.of("=");
            case GT -> Optional.of(">");
            case LT -> Optional.of("<");
            default -> Optional.empty();
        };
    }

    /**
     * Checks run in a fixed order: the filter type STRING or DATE wins first, then a numeric
     * descriptor, then the kind of a single value definition. A value that fails to parse throws
     * from LocalDate.parse (which expects the ISO year-month-day form) or from the BigDecimal
     * constructor.
     */
    public static Literal toLiteral(DossierPropertyDescriptor propertyDescriptor, FilterCondition filterCondition) {
        String filterValue = filterCondition.getValue();
        if (filterCondition.getType().equals(FilterType.STRING)) {
            return RdfVocabulary.VALUE_FACTORY.createLiteral(filterValue);
        }
        if (filterCondition.getType().equals(FilterType.DATE)) {
            return RdfVocabulary.VALUE_FACTORY.createLiteral(LocalDate.parse(filterValue));
        }
        if (propertyDescriptor.isNumeric()) {
            return RdfVocabulary.VALUE_FACTORY.createLiteral(new BigDecimal(filterValue));
        }
        // A single value definition that is not textual is treated as numeric, so its filter value
        // must parse as a decimal.
        if (propertyDescriptor.getValueDefinition() instanceof SingleValueDefinition svd) {
            if (svd.getSingleValue().isTextual()) {
                return RdfVocabulary.VALUE_FACTORY.createLiteral(filterValue);
            }
            return RdfVocabulary.VALUE_FACTORY.createLiteral(new BigDecimal(filterValue));
        }
        throw new ServerError("Only single property values supported");
    }

    /**
     * The fourth writer argument is a function that answers false for every input.
     */
    public static String buildFilterPattern(String var, PropertyFilter node, DossierPropertyStore propertyStore, Function<String, Boolean> isDataProperty, Function<String, Boolean> isListProperty, Function<String, Boolean> isContainerProperty) {
        return new SparqlFilterWriter(var, propertyStore, isDataProperty, bool -> false, isListProperty, isContainerProperty)
                .writeNode(node);
    }

    /**
     * Same as buildFilterPattern, but also passes left and right variables and values plus a
     * variable for any property, so the writer can emit filters that involve paths.
     */
    public static String buildFilterPatternWithPaths(
            PropertyFilter node,
            DossierPropertyStore propertyStore,
            String var,
            String leftVariable,
            String rightVariable,
            String leftValue,
            String rightValue,
            String anyPropertyVariable,
            Function<String, Boolean> isFunctionalProperty,
            Function<String, Boolean> isListProperty,
            Function<String, Boolean> isContainerProperty
    ) {
        return new SparqlFilterWriter(var, propertyStore, leftVariable, rightVariable, leftValue, rightValue, anyPropertyVariable, bool -> false, isFunctionalProperty, isListProperty, isContainerProperty)
                .writeNode(node);
    }

    /**
     * The result is whatever RequiresLabelVisitor returns after it walks the filter tree.
     */
    public static boolean matchesFilter(DossierPropertyStore propertyStore, PropertyFilter filter) {
        return filter.accept(new RequiresLabelVisitor(propertyStore));
    }

    public static String variableName(String objectName, Node2 n) {
        // The object name appears twice, because typeSuffix also starts with it. For example, "x"
        // on a Link gives "?xxobject", and on a FilteredNode with identifier 7 it gives
        // "?xxgroup7".
        return "?" + objectName + typeSuffix(objectName, n);
    }

    /**
     * Any node that is neither a FilteredNode nor a Link throws, so callers may only pass those
     * two kinds.
     */
    public static String typeSuffix(String variableName, Node2 n) {
        if (n instanceof FilteredNode filteredNode) {
            return variableName + "group" + filteredNode.getIdentifier().asLong();
        } else if (n instanceof Link) {
            return variableName + "object";
        }
        throw new IllegalStateException("Neither a group nor an object:" + n);
    }

    /**
     * The id is read only when the category has no name; a category with neither throws.
     */
    public static String nodeVariableName(CategoryDefinition definition) {
        String obtainedName = definition.getLabel().orElseGet(() -> definition.getId().orElseThrow().toString());
        // For example, a label of "My Class" yields "My_Class".
        return sanitizeName(obtainedName);
    }

    public static String reifiedPathVariable(Edge e) {
        // Calling typeSuffix with an empty name leaves only the kind suffix, with the target first
        // and the origin second. A Link target from a FilteredNode with identifier 3 gives
        // "?reified_path_object_group3".
        return "?reified_path_" + SparqlBuilder.typeSuffix("", e.getTarget()) + "_" + SparqlBuilder.typeSuffix("", e.getOriginNode());
    }

    public static String pathVariable(Edge e) {
        // Uses the same target-then-origin naming as reifiedPathVariable, under a different
        // prefix, so the two variables for one edge do not collide.
        return "?path_" + SparqlBuilder.typeSuffix("", e.getTarget()) + "_" + SparqlBuilder.typeSuffix("", e.getOriginNode());
    }

    public static String pathDirectionVariable(Edge e) {
        // Same as pathVariable with "_direction" appended, which suits the arrow variable of
        // buildBoundTriplePattern.
        return "?path_" + SparqlBuilder.typeSuffix("", e.getTarget()) + "_" + SparqlBuilder.typeSuffix("", e.getOriginNode()) + "_direction";
    }

    /**
     * Takes the first forward relation and returns the node at its other end, whichever side n is
     * on. The result is empty when n has no forward relation.
     */
    public static Optional<Node2> findPathPartner(Node2 n) {
        return n.getRelations()
                .filter(Edge::isForward)
                .findFirst()
                .map(edge -> edge.getTarget().equals(n) ? edge.getOriginNode() : edge.getTarget());
    }

    public static String resolvePropertyName(DossierPropertyStore propertyStore, DossierProperty property) {
        return sanitizeName(propertyStore.nameOf(property));
    }

    /**
     * Every character other than an ASCII letter or digit becomes an underscore, runs of
     * underscores collapse, and leading and trailing underscores are dropped. For example, "a--b
     * c!" becomes "a__b_c_", then "a_b_c_", then "a_b_c". An input with no letters or digits, such
     * as "--", returns "v".
     */
    public static String sanitizeName(String key) {
        String safe = key
                .replaceAll("[^A-Za-z0-9]", "_")
                .replaceAll("_+", "_")
                .replaceAll("(^_+)|(_+$)", "");
        if (safe.isEmpty()) {
            return "v" + safe;
        }
        return safe;
    }

    /**
     * Nulls skip their clause, so all four null gives an empty string. ORDER BY needs both the
     * direction and the property, and any direction other than DESCENDING sorts ascending.
     */
    public static String buildSolutionModifiers(@Nullable Long limit, @Nullable Long offset, @Nullable OrderByDirection orderByDirection, @Nullable String orderProperty) {
        StringBuilder modifiers = new StringBuilder();

        // The order property is inserted verbatim, so it must be a variable or expression valid
        // inside asc() or desc().
        if (orderByDirection != null && orderProperty != null) {
            modifiers.append("order by ");

            if (orderByDirection.equals(OrderByDirection.DESCENDING)) {
                modifiers
                        .append("desc(")
                        .append(orderProperty)
                        .append(")");
            } else {
                modifiers
                        .append("asc(")
                        .append(orderProperty)
                        .append(")");
            }

            modifiers.append(" \r\n");
        }

        // LIMIT is always written before OFFSET, and each clause ends with " \r\n".
        if (limit != null) {
            modifiers
                    .append("limit ")
                    .append(limit)
                    .append(" \r\n");
        }

        if (offset != null) {
            modifiers
                    .append("offset ")
                    .append(offset)
                    .append(" \r\n");
        }

        return modifiers.toString();
    }

    /**
     * Returns a fresh Prologue with the rdf, rdfs and owl prefixes, so callers can add to it
     * without affecting one another.
     */
    public static Prologue standardPrologue() {
        Prologue prologue = new Prologue();
        prologue.setPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        prologue.setPrefix("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        prologue.setPrefix("owl", "http://www.w3.org/2002/07/owl#");
        return prologue;
    }

    private static final String RDF_NS =
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /**
     * Each enabled route to the value (direct, list or container) adds one alternative, and more
     * than one are joined by UNION. With no route enabled, the block is empty, or " OPTIONAL {  }
     * " if optional is set.
     */
    @NotNull
    public static String buildPatternBlock(String joiningProperty, String subjectVar, String objectVar,
                                           boolean direct, boolean collector, boolean container,
                                           boolean optional, boolean returnContents) {

        List<String> patterns = new ArrayList<>();

        // 1. Direct triple pattern
        if (direct) {
            // When lists or containers are also expanded, the direct branch is limited to
            // literals, so it yields plain values rather than the list or container node that the
            // other branches expand.
            boolean withLiteralFilter = collector || container;
            patterns.add(buildTripleStatement(joiningProperty, subjectVar, objectVar, withLiteralFilter));
        }

        // 2. rdf:List / collection expansion
        if (collector) {
            // With returnContents, the list collapses into one aggregated string per list; without
            // it, each member is a separate row.
            if (returnContents) {
                patterns.add(buildListAggregate(joiningProperty, subjectVar, objectVar));
            } else {
                patterns.add(buildListPattern(joiningProperty, subjectVar, objectVar));
            }
        }

        // 3. rdf:Container (Bag/Seq/Alt)
        if (container) {
            if (returnContents) {
                patterns.add(buildContainerAggregate(joiningProperty, subjectVar, objectVar));
            } else {
                patterns.add(buildContainerPattern(joiningProperty, subjectVar, objectVar));
            }
        }

        // 4. Combine alternatives as UNION
        String block = joinAlternatives(patterns);

        // 5. Wrap in OPTIONAL if requested
        return optional ? " OPTIONAL { " + block + " } " : block;
    }

    /**
     * The predicate is always bracketed here, so it must be a full IRI, not a variable or a
     * prefixed name.
     */
    private static String buildTripleStatement(String predicate, String subject, String object, boolean filterLiteral) {
        String pattern = String.format("%s <%s> %s .\n", subject, predicate, object);

        if (filterLiteral) {
            pattern += String.format("FILTER (isLiteral(%s)) \n", object);
        }

        return pattern;
    }


    private static String buildListPattern(String predicate, String subject, String object) {
        String listVar = newCollectionVariable();
        return String.format("%s <%s> %s .\n", subject, predicate, listVar)
                + String.format("%s <%s>*/<%s> %s .\n",
                listVar, (RDF_NS + "rest"), (RDF_NS + "first"), object)
                + String.format("FILTER (!isBLANK(%s)) \n", object);
    }

    /**
     * Container members hang off properties named rdf:_1, rdf:_2 and so on, matched here by the
     * rdf namespace plus "_" as a string prefix. The predicate variable is the collection variable
     * with "_property" appended, for example "?collection_5_property".
     */
    private static String buildContainerPattern(String predicate, String subject, String object) {
        String containerVar = newCollectionVariable();
        String pattern =
                String.format("%s <%s> %s .\r\n", subject, predicate, containerVar)
                        + String.format("%s %s_property %s .\r\n", containerVar, containerVar, object)
                        + "FILTER (strstarts(str(" + containerVar + "_property), str(<" + RDF_NS + "_>)))\r\n";
        pattern += String.format("FILTER (!isBLANK(%s)) ", object);
        return pattern;
    }

    /**
     * A subquery that projects only the subject and the object. The object is bound to the members
     * joined in brackets, so members a and b give "[a, b]".
     */
    private static String buildListAggregate(String predicate, String subject, String object) {
        String listVar = newCollectionVariable();
        String innerObject = object + "_raw";

        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  SELECT ").append(subject).append(" ");
        sb.append("(CONCAT('[', GROUP_CONCAT(STR(").append(innerObject).append("); separator=', '), ']') AS ").append(object).append(") \n");
        sb.append("  WHERE {\n");
        sb.append("    ").append(subject).append(" <").append(predicate).append("> ").append(listVar).append(" .\n");
        sb.append("    ").append(listVar).append(" <").append(RDF_NS).append("rest>*/<").append(RDF_NS).append("first> ").append(innerObject).append(" .\n");
        sb.append("    FILTER (!isBlank(").append(innerObject).append(")) \n");
        sb.append("  }\n");
        // Grouping by the list variable as well as the subject gives a subject with two such lists
        // two rows, one per list.
        sb.append("  GROUP BY ").append(subject).append(" ").append(listVar).append("\n");
        sb.append("}\n");

        return sb.toString();
    }

    /**
     * Same shape as buildListAggregate, but it collects container members through any property in
     * the rdf "_" namespace range, using a fixed, unprojected member variable.
     */
    private static String buildContainerAggregate(String predicate, String subject, String object) {
        String containerVar = newCollectionVariable();
        String innerObject = object + "_raw";
        String memberVar = "?containerMemberPred";

        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  SELECT ").append(subject).append(" ");
        sb.append("(CONCAT('[', GROUP_CONCAT(STR(").append(innerObject).append("); separator=', '), ']') AS ").append(object).append(") \n");
        sb.append("  WHERE {\n");
        sb.append("    ").append(subject).append(" <").append(predicate).append("> ").append(containerVar).append(" .\n");
        sb.append("    ").append(containerVar).append(" ").append(memberVar).append(" ").append(innerObject).append(" .\n");
        sb.append("    FILTER (strstarts(str(").append(memberVar).append("), str(<").append(RDF_NS).append("_>)))\n");
        sb.append("    FILTER (!isBlank(").append(innerObject).append(")) \n");
        sb.append("  }\n");
        sb.append("  GROUP BY ").append(subject).append(" ").append(containerVar).append("\n");
        sb.append("}\n");

        return sb.toString();
    }

    /**
     * For patterns A and B, this returns "{\nA\n} UNION {\nB\n}\n"; a single pattern is returned
     * without braces.
     */
    private static String joinAlternatives(List<String> patterns) {
        if (patterns.isEmpty()) {
            return "";
        }
        if (patterns.size() == 1) {
            return patterns.get(0);
        }
        return "{\n" +
                String.join("\n} UNION {\n", patterns) +
                "\n}\n";
    }

    /**
     * Shared by every thread and every query built in the process, and never reset. AtomicLong
     * gives concurrent callers distinct numbers, so names such as "?collection_12" differ even
     * within one query.
     */
    private static final AtomicLong COLLECTION_COUNTER = new AtomicLong();

    /**
     * Generates a distinct variable name for collection-like RDF resources from a running counter.
     */
    private static String newCollectionVariable() {
        return "?collection_" + COLLECTION_COUNTER.incrementAndGet();
    }

    /**
     * The local name is the text after the last '#' if there is one, otherwise after the last '/'.
     * With neither, lastIndexOf gives -1 and the whole IRI is used. Unlike sanitizeName, runs of
     * underscores are kept.
     */
    public static String toSafeLocalName(String iri) {
        if (iri == null || iri.isEmpty()) throw new IllegalArgumentException("IRI must not be NULL or empty.");

        // Extract local name (after last # or /)
        String localName;
        if (iri.contains("#")) {
            localName = iri.substring(iri.lastIndexOf('#') + 1);
        } else {
            localName = iri.substring(iri.lastIndexOf('/') + 1);
        }

        // Replace any non-alphanumeric characters with '_'
        String safeName = localName.replaceAll("[^A-Za-z0-9]", "_");

        // Avoid empty name
        if (safeName.isEmpty()) safeName = "Class";

        // Append a short hash of the IRI to ensure uniqueness
        String hash = Integer.toHexString(iri.hashCode());

        // Keeps at most four hex digits of the hash. A negative hashCode gives eight digits, cut
        // to four, and a small positive one may give fewer than four.
        return safeName + "_" + (hash.length() > 4 ? hash.substring(0, 4) : hash);
    }

    /**
     * Jena throws a parse exception for invalid SPARQL. Otherwise the query comes back in Jena's
     * own serialization, with the rdf, rdfs and owl prefixes declared.
     */
    public static String normalizeQuery(String sparqlString) {
        // 1) Parse the input query
        Query query = QueryFactory.create(sparqlString);

        // 2) Set the standard prefixes
        query.setPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        query.setPrefix("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        query.setPrefix("owl", "http://www.w3.org/2002/07/owl#");

        // 3) Serialize the query
        return query.toString();
    }

    /**
     * The separator goes only between items, so an empty list appends nothing and a single item
     * appends no separator.
     */
    public static void appendJoined(StringBuilder fullSparql, List<String> mainSelectors, String separator) {
        for (int i = 0; i < mainSelectors.size(); i++) {
            if (i > 0) fullSparql.append(separator);
            String variable = mainSelectors.get(i);
            fullSparql.append(variable);
        }
    }
}
