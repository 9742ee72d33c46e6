/*
 * Converts front-end filter, sort, connection and relation values into the graph-query model and
 * RDF4J literals through stateless static methods. Values that have no mapping give an empty
 * Optional from toOperator, and a ConfigurationException or UnsupportedTypeException from the
 * other converters. toLiteral picks the literal type in this order: the filter's own STRING type
 * first, then the property's numeric flag, then the RDF value type of a single-property
 * definition.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.graph.query.model.Operator;
import de.cybenix.graph.query.model.RelationSide;
import de.cybenix.graph.query.model.SortOrder;
import de.cybenix.semspect.server.backend.rdf.BackendConstants;
import de.cybenix.semspect.server.backend.rdf.schema.property.RdfPropertyInfo;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.exception.UnsupportedTypeException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SinglePropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterValue;
import de.cybenix.semspect.store.exploration.graph.edge.ExplorationEdge;

import java.math.BigDecimal;
import java.util.Optional;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.base.CoreDatatype.XSD;

public class ModelConverter {

	/**
	 * Only LT, EQ and GT have an Operator; any other comparison gives an empty Optional, so the
	 * caller decides how to handle it.
	 */
	public static Optional<Operator> toOperator(FilterComparison operator) {
		switch (operator) {
			case LT: return Optional.of(Operator.LESS_THAN);
			case EQ: return Optional.of(Operator.EQUAL);
			case GT: return Optional.of(Operator.GREATER_THAN);
			default: return Optional.empty();
		}
	}

	/**
	 * Convert the stringified value given in the filter to an RDF literal.
	 */
	public static Literal toLiteral(PropertyDefinition propertyDefinition, FilterValue filterValue) {
		String lexicalValue = filterValue.getValue();
		FilterType filterType = filterValue.getType();
		// A STRING filter type wins over the property's type, so a number typed in as a string
		// filter stays a plain string literal.
		if (filterType.equals(FilterType.STRING)) {
			return BackendConstants.valueFactory.createLiteral(lexicalValue);
		}
		// Numeric properties are parsed with BigDecimal, so "3.50" becomes a decimal literal; text
		// that is not a number throws NumberFormatException.
		if (propertyDefinition.isNumeric()) {
			return BackendConstants.valueFactory.createLiteral(new BigDecimal(lexicalValue));
		}
		// Only a single-property definition carries an RdfPropertyInfo to read the value type
		// from; any other definition fails here.
		if (!(propertyDefinition.getDefinition() instanceof SinglePropertyDefinition)) {
			throw new ConfigurationException("Only single property values supported");
		}
		SinglePropertyDefinition singlePropertyDefinition = (SinglePropertyDefinition) propertyDefinition.getDefinition();
		RdfPropertyInfo rdfPropertyInfo = singlePropertyDefinition.getPropertyInfo().castTo(RdfPropertyInfo.class);
		// Text-like, IRI, mixed and undefined value types become plain literals, BIG_DECIMAL
		// becomes a decimal literal, and DATE and DATE_TIME both become literals typed XSD.DATE.
		switch (rdfPropertyInfo.getValueType()) {
			case STRING:
			case TIME:
			case IRI:
			case MIXED_LITERAL:
			case MIXED_IRI_AND_LITERAL:
			case UNDEFINED:
				return BackendConstants.valueFactory.createLiteral(lexicalValue);
			case BIG_DECIMAL:
				return BackendConstants.valueFactory.createLiteral(new BigDecimal(lexicalValue));
			case DATE:
			case DATE_TIME:
				return BackendConstants.valueFactory.createLiteral(lexicalValue, XSD.DATE);
			default:
				throw new UnsupportedTypeException();
		}
	}

	/**
	 * RIGHT_OBJECT maps to CENTER and LEFT_OBJECT to PREDECESSOR. This matches QueryBuilder, which
	 * puts RIGHT_OBJECT filters on the center node and LEFT_OBJECT filters on the edge's target.
	 */
	public static RelationSide toRelationSide(ConnectionDossierPropertyId.Target target) {
		switch (target) {
			case LEFT_OBJECT: return RelationSide.PREDECESSOR;
			case RIGHT_OBJECT: return RelationSide.CENTER;
			case RELATION: return RelationSide.STATEMENT;
			default: throw new ConfigurationException();
		}
	}

	public static SortOrder toSortOrder(OrderByDirection orderByDirection) {
		switch (orderByDirection) {
			case ASCENDING: return SortOrder.ASCENDING;
			case DESCENDING: return SortOrder.DESCENDING;
			default: throw new ConfigurationException("Unknown direction: " + orderByDirection);
		}
	}

	public static Direction toDirection(ExplorationEdge edge) {
		// An edge whose start and end have the same id counts as BIDIRECTIONAL whatever its own IN
		// or OUT direction is.
		if (edge.getStart().getId() == edge.getEnd().getId()) {
			return Direction.BIDIRECTIONAL;
		}
		switch (edge.getDirection()) {
			case IN: return Direction.INCOMING;
			case OUT: return Direction.OUTGOING;
			default: throw new ConfigurationException();
		}
	}

	public static String toPropertyIri(Relation relation) {
		// Top-property relations get a fixed IRI instead of the IRI of relation.getProperty().
		if (relation.isTopProperty()) {
			return "http://www.semspect.de/topProperty";
		}
		return relation.getProperty().getIri();
	}

}
