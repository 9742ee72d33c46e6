/*
 * Static helpers that produce SPARQL text fragments for the query builders: predicate wrapping,
 * triple and reification patterns for each link direction, comparison operators and typed literals
 * for filters, variable names derived from query nodes and labels, and the order, limit and offset
 * clause. Filter translation and filter checks are delegated to SparqlFilterBuilder and
 * PropertyFilterChecker, and the class holds no fields.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.backend.rdf.BackendConstants;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.query.ConceptRef;
import de.cybenix.semspect.server.core.model.query.Link;
import de.cybenix.semspect.server.core.model.query.ObjectRef;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.CompositeFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterValue;

import java.math.BigDecimal;
import java.util.Optional;

import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.Literal;

public class SparqlHelper {

    private static String wrapIri(String iri) {
        if (iri.startsWith("?") || iri.startsWith("<")) {
            return iri;
        }
        return String.format("<%s>", iri);
    }

    public static String triplePattern(final String leftVariable,
                                       final String linkingProperty,
                                       final String rightVariable, Direction direction) {
        String linkingPropertyWrapped = wrapIri(linkingProperty);

        String triplePattern;
        // INCOMING puts the left variable in subject position and OUTGOING the right one;
        // reificationPattern uses the same orientation, so the statement describes the same
        // triple.
        switch (direction) {
            case INCOMING:
                triplePattern = String.format("%s %s %s .\n", leftVariable, linkingPropertyWrapped, rightVariable);
                break;
            case OUTGOING:
                triplePattern = String.format("%s %s %s .\n", rightVariable, linkingPropertyWrapped, leftVariable);
                break;
            case BIDIRECTIONAL:
                // Positional arguments let one format emit both orientations: { ?l p ?r } UNION {
                // ?r p ?l }.
                triplePattern = String.format(" { %1$s %2$s %3$s } UNION { %3$s %2$s %1$s }", leftVariable, linkingPropertyWrapped, rightVariable);
                break;
            default:
                throw new ConfigurationException("Unknown direction " + direction);
        }

        return triplePattern;
    }
    
    public static String reificationPatterns(String statementVariable, String leftVariable, String linkingProperty,
                                          String rightVariable,
                                          Direction direction) {
        
        // One braced pattern per vocabulary, joined with UNION in enum declaration order; with the
        // two constants the result is { OWL pattern } UNION { RDF pattern }, so a statement
        // written in either form matches.
        ReificationVocabulary[] vocabularies = ReificationVocabulary.values();
        
        StringBuilder reificationPatterns = new StringBuilder();
        
        for (int i = 0, length = vocabularies.length; i < length; i++) {
            ReificationVocabulary vocabulary = vocabularies[i];
            String pattern = reificationPattern(statementVariable, leftVariable, linkingProperty, rightVariable, direction, vocabulary);
            reificationPatterns.append(String.format(" { %s } \r\n", pattern));
            
            // UNION goes only between groups, never after the last one.
            if (i + 1 < length) {
                reificationPatterns.append(" UNION \r\n");
            }
        }
        
        return reificationPatterns.toString();
    }

    public static String reificationPattern(String statementVariable, String leftVariable, String linkingProperty,
                                             String rightVariable,
                                             Direction direction, final ReificationVocabulary vocabulary) {
        final StringBuilder reification = new StringBuilder();
        String linkingPropertyWrapped = wrapIri(linkingProperty);

        // Vocabulary IRIs are full strings bracketed by this format, while the linking property
        // goes through wrapIri so that a variable such as ?p is allowed.
        final String statementSubjectFormat = "%s <%s> %s .\n";
        switch (direction) {
            case OUTGOING:
                reification.append(String.format(statementSubjectFormat, statementVariable, vocabulary.getSubject(), rightVariable));
                reification.append(String.format(statementSubjectFormat, statementVariable, vocabulary.getPredicate(), linkingPropertyWrapped));
                reification.append(String.format(statementSubjectFormat, statementVariable, vocabulary.getObject(), leftVariable));
                break;
            case INCOMING:
                reification.append(String.format(statementSubjectFormat, statementVariable, vocabulary.getSubject(), leftVariable));
                reification.append(String.format(statementSubjectFormat, statementVariable, vocabulary.getPredicate(), linkingPropertyWrapped));
                reification.append(String.format(statementSubjectFormat, statementVariable, vocabulary.getObject(), rightVariable));
                break;
            // Recurses once per orientation with the same vocabulary, nesting a UNION of the
            // OUTGOING and INCOMING triple sets.
            case BIDIRECTIONAL:
                reification.append("{\n");
                reification.append(reificationPattern(statementVariable, leftVariable, linkingProperty, rightVariable, Direction.OUTGOING, vocabulary));
                reification.append("}\n");
                reification.append("UNION\n");
                reification.append("{\n");
                reification.append(reificationPattern(statementVariable, leftVariable, linkingProperty, rightVariable, Direction.INCOMING, vocabulary));
                reification.append("}\n");
                break;
            default:
                throw new ConfigurationException("Unknown direction " + direction);
        }

        return reification.toString();
    }

    /**
     * Converts comparison operations into appropriate SPARQL comparison operators.
     */
    public static Optional<String> comparisonOperator(FilterComparison comparison) {
        // Only LT, EQ and GT map to operators; any other comparison yields an empty Optional and
        // is left to the caller.
        switch (comparison) {
            case LT:
                return Optional.of("<");
            case EQ:
                return Optional.of("=");
            case GT:
                return Optional.of(">");
            default:
                return Optional.empty();
        }
    }

    public static Literal literalValue(PropertyDefinition propDef, FilterValue value) {
        String rawValue = value.getValue();
        // A filter value typed STRING always becomes a plain string literal, even for a numeric
        // property. Otherwise the property decides: numeric properties and non-text single values
        // are parsed as BigDecimal, so 12.5 becomes an xsd:decimal literal, while text such as abc
        // throws NumberFormatException.
        if (value.getType().equals(FilterType.STRING)) {
            return BackendConstants.valueFactory.createLiteral(rawValue);
        } else if (propDef.isNumeric()) {
            return BackendConstants.valueFactory.createLiteral(new BigDecimal(rawValue));
        } else if (propDef.getValueDefinition() instanceof SingleValueDefinition) {
            if (((SingleValueDefinition) propDef.getValueDefinition()).getValueType().isText()) {
                return BackendConstants.valueFactory.createLiteral(rawValue);
            } else {
                return BackendConstants.valueFactory.createLiteral(new BigDecimal(rawValue));
            }
        } else {
            // Reached only for a non-numeric property whose value definition is not a
            // SingleValueDefinition.
            throw new ConfigurationException("Only single property values supported");
        }
    }

    public static String filterToSparql(String variable, CompositeFilter filter, DossierPresenter presenter) {
        return new SparqlFilterBuilder(variable, presenter).filterToSparql(filter);
    }

    public static String filterToSparql(CompositeFilter filter, DossierPresenter presenter,
                                        String statementVariable,
                                        String leftVariable,
                                        String linkinVariable,
                                        String rightVariable,
                                        String valueVariable) {
        // This variant lets the generated filter refer to the statement, both resources, the
        // linking property and the value variable.
        return new SparqlFilterBuilder(statementVariable, presenter, leftVariable, linkinVariable,
                rightVariable, valueVariable).filterToSparql(filter);
    }

    public static boolean matchesFilter(DossierPresenter presenter, CompositeFilter filter) {
        return filter.accept(new PropertyFilterChecker(presenter));
    }

    /**
     * With the empty prefix DossierQueryBuilder passes, a ConceptRef of group 7 gives ?group7 and
     * an ObjectRef gives ?object.
     */
    public static String variableName(String variablePrefix, QueryRef node) {
        return "?" + variablePrefix + variableSuffix(variablePrefix, node);
    }

    /**
     * Only ConceptRef and ObjectRef nodes get names; any other QueryRef throws
     * IllegalStateException.
     */
    public static String variableSuffix(String varPrefix, QueryRef node) {
        if (node instanceof ConceptRef) {
            return varPrefix+"group" + node.getGroup().getId();
        } else if (node instanceof ObjectRef) {
            return varPrefix+"object";
        }
        throw new IllegalStateException("Neither a group nor an object:" + node);
    }

    /**
     * Uses the label when present, otherwise the reference's text, and sanitizes it; orElseThrow
     * throws when neither is set.
     */
    public static String categoryVariable(CategoryDefinition property) {
        return sanitizeVariable(
                property.getLabel().orElseGet(() -> property.getReference().orElseThrow().toString())
        );
    }

    /**
     * Right side first: a right node of group 3 and a left object yield ?path_group3_object.
     */
    public static String pathVariable(Link link) {
        return "?path_" + variableSuffix("", link.getRight()) + "_" + variableSuffix("", link.getLeft());
    }
    
    /**
     * Returns an empty Optional when the node has no active link; which link counts as first
     * follows the order of getLinks.
     */
    public static Optional<QueryRef> oppositeNode(QueryRef node) {
        // Node at the other end of the first active link of the given node
        return node.getLinks()
                .filter(Link::isActive)
                .findFirst()
                .map(l -> {
                    if (l.getRight().equals(node)) {
                        return l.getLeft();
                    } else {
                        return l.getRight();
                    }
                });
    }


    public static String propertyVariable(DossierPresenter presenter, DefinitionLevel property) {
        return sanitizeVariable(presenter.labelOf(property));
    }

    public static String sanitizeVariable(String variable) {
        // Each character that is not an ASCII letter or digit becomes an underscore, runs of
        // underscores collapse and those at either end are dropped: "Date of birth!" gives
        // Date_of_birth and "Größe" gives Gr_e.
        String sanitizedLabel = variable
                .replaceAll("[^A-Za-z0-9]", "_")
                .replaceAll("_+", "_") // remove multiple '_'
                .replaceAll("(^_+)|(_+$)", ""); // remove leading and trailing '_'
        // A label with no ASCII letters or digits, such as "%%", sanitizes to an empty string and
        // becomes v, so the result is never empty.
        if (sanitizedLabel.isEmpty())
            sanitizedLabel = "v" + sanitizedLabel;
        return sanitizedLabel;
    }
    
    public static String solutionModifiers(@Nullable Long limit, @Nullable Long offset, 
                                           @Nullable OrderByDirection sortOrder, String orderProperty) {
        final StringBuilder solutionModifiers = new StringBuilder();

        // The order clause is written only when a sort order is given: DESCENDING wraps the key in
        // desc() and any other order emits it bare. Limit 10, offset 20, DESCENDING and ?x give
        // order by desc(?x), limit 10 and offset 20 on separate lines.
        if (sortOrder != null) {
            solutionModifiers.append("order by ");
            if (sortOrder.equals(OrderByDirection.DESCENDING)) {
                solutionModifiers.append("desc(").append(orderProperty).append(")");
            } else {
                solutionModifiers.append(orderProperty);
            }
            solutionModifiers.append(" \r\n");
        }
        if (limit != null) {
            solutionModifiers.append("limit ").append(limit).append(" \r\n");
        }
        if (offset != null) {
            solutionModifiers.append("offset ").append(offset).append(" \r\n");
        }
        return solutionModifiers.toString();
    }
}
