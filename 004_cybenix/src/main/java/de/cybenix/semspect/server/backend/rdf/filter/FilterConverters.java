/*
 * Static conversions from the server's filter, dossier and relation model into the values used to
 * build RDF queries: comparison operators, typed literals, node roles, sort directions, relation
 * directions and predicate IRIs. Each method is stateless and stands alone, and every literal in
 * toLiteral is created through the shared value factory of RdfVocabulary.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.rdf.ComparisonOperator;
import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.server.backend.rdf.RdfVocabulary;
import de.cybenix.semspect.server.backend.rdf.dossier.definition.PropertyDossierKey;
import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.store.exploration.adjacency.RelationTableRow;

import java.math.BigDecimal;
import java.util.Optional;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.base.CoreDatatype;

public class FilterConverters {
    /**
     * Only EQ, GT and LT have an operator; every other comparison yields an empty Optional, so
     * callers must handle its absence.
     */
    public static Optional<ComparisonOperator> toOperator(FilterComparison comparison) {
        return switch (comparison) {
            case EQ -> Optional.of(ComparisonOperator.EQUAL);
            case GT -> Optional.of(ComparisonOperator.GREATER_THAN);
            case LT -> Optional.of(ComparisonOperator.LESS_THAN);
            default -> Optional.empty();
        };
    }

    /**
     * Checks run in a fixed order: a STRING-typed condition becomes a plain string literal even
     * for a numeric property; otherwise a numeric property gets a decimal literal; otherwise the
     * kind of the property's single value decides. For example, the value "42.5" on a numeric
     * property with a non-STRING condition yields the decimal literal 42.5.
     */
    public static Literal toLiteral(DossierPropertyDescriptor property, FilterCondition condition) {
        String value = condition.getValue();
        if (condition.getType().equals(FilterType.STRING)) {
            return RdfVocabulary.VALUE_FACTORY.createLiteral(value);
        } else if (property.isNumeric()) {
            // new BigDecimal throws NumberFormatException when the condition text is not a number.
            return RdfVocabulary.VALUE_FACTORY.createLiteral(new BigDecimal(value));
        } else if (property.getValueDefinition() instanceof SingleValueDefinition singleValue) {
            // The single value must be a PropertyDossierKey, and its property kind selects the
            // literal type in the switch below.
            var key = singleValue.getSingleValue().castTo(PropertyDossierKey.class);
            return switch (key.getProperty()) {
                case STRING, TIME, IRI, MIXED_LITERAL, MIXED_IRI_AND_LITERAL, UNDEFINED ->
                        RdfVocabulary.VALUE_FACTORY.createLiteral(value);
                case BIG_DECIMAL -> RdfVocabulary.VALUE_FACTORY.createLiteral(new BigDecimal(value));
                case DATE, DATE_TIME -> RdfVocabulary.VALUE_FACTORY.createLiteral(value, CoreDatatype.XSD.DATE);
                // Any property kind not listed above raises NotImplementedException instead of
                // falling back to a default literal type.
                default -> throw new NotImplementedException();
            };
        } else {
            // Only a single-value definition can be converted when the condition is not
            // STRING-typed and isNumeric is false.
            throw new ServerError("Only single property values supported");
        }
    }

    public static NodeRole toTargetRole(ConnectionDossierPropertyId.Target target) {
        // The switch has no default branch, so adding a Target constant breaks compilation until
        // it is mapped here.
        return switch (target) {
            case LEFT_OBJECT -> NodeRole.PREDECESSOR;
            case RIGHT_OBJECT -> NodeRole.CENTER;
            case RELATION -> NodeRole.STATEMENT;
        };
    }

    public static SortDirection toOrderDirection(OrderByDirection direction) {
        return switch (direction) {
            case ASCENDING -> SortDirection.ASCENDING;
            case DESCENDING -> SortDirection.DESCENDING;
        };
    }

    // A relation whose predecessor and center are the same node counts as bidirectional.
    public static Direction toDirection(RelationTableRow row) {
        Direction relationDirection;
        var predecessorId = row.getPredecessorValues().getResourceId();
        var centerId = row.getCenterValues().getResourceId();
        if (centerId == predecessorId) {
            relationDirection = Direction.BIDIRECTIONAL;
        } else
            relationDirection = switch (row.getPredicateDirection()) {
                case IN -> Direction.INCOMING;
                case OUT -> Direction.OUTGOING;
            };
        return relationDirection;
    }

    public static String predicateIri(TopConcept relation) {
        // The top relation is always represented by one fixed IRI instead of its identifier; every
        // other relation uses its identifier string.
        return relation.isTopRelation() ?
                "http://www.semspect.de/topProperty" :
                relation.getIdentifier().asString();
    }
}
