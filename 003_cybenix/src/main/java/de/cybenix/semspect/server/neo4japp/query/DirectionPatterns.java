/*
 * Static helpers that turn dossier property definitions into Cypher expressions and read direction
 * suffixes back. Every pattern builder ends in buildPatternWithFallback, which hands the property
 * to a new PropertyConditionVisitor bound to the given context, factory, optional fallback name
 * and resolver; the shorter variants pass a null fallback. buildOrderedClause combines that
 * expression with the array check from ArrayAttributeDetector to build ordering clauses.
 * parseDirection reverses the arrow suffixes that the visitor appends to relationship type
 * expressions.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition;
import de.cybenix.semspect.server.core.model.query.Query2;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.neo4japp.cypher.AliasedExpression;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression2;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.VariableBearing;
import de.cybenix.utils.pair.Pair;

import javax.annotation.Nullable;

public class DirectionPatterns {

	/**
	 * These suffixes each begin with a space and must match the literals the visitor's type
	 * expression writes, since parseDirection strips them from the end of those strings.
	 */
	public static final String OUTGOING_ARROW = " ->";
	public static final String INCOMING_ARROW = " <-";
	public static final String BIDIRECTIONAL_ARROW = " <->";

	public static QueryClauses buildOrderedClause(CypherFactory cypherFactory, NodePattern node, Query2 queryBase, @Nullable QuotedName alias, DossierPropertyStore targetResolver) {
		// Without an order-by there is nothing to build, so an empty QueryClauses is returned.
		if (!queryBase.hasOrderBy()) {
			return new QueryClauses();
		}
		// hasOrderBy is taken to mean both the property and the direction are present; if either
		// is empty a ServerException is thrown.
		DossierPropertyDescriptor orderDefinition = queryBase.getOrderBy().orElseThrow(ServerException::new);
		OrderByDirection orderDirection = queryBase.getOrderDirection().orElseThrow(ServerException::new);
		DossierValueDefinition valueRepresentation = orderDefinition.getValueDefinition();
		// The alias is passed as fallback, so an ordering on a predecessor count resolves to that
		// alias; the array flag tells the clause builder whether the ordered value may be an
		// array.
		return new OrderByClauseBuilder(
				cypherFactory,
				node,
				buildPatternWithFallback(
						orderDefinition.getProperty(),
						node, cypherFactory,
						alias, targetResolver),
				orderDirection,
				hasArrayAttribute(valueRepresentation),
				alias).build();
	}

	/**
	 * Package-private alias of containsArrayAttribute.
	 */
	static boolean hasArrayAttribute(DossierValueDefinition valueRepresentation) {
		return containsArrayAttribute(valueRepresentation);
	}

	public static boolean containsArrayAttribute(DossierValueDefinition valueRepresentation) {
		// A new detector is created per call; it has no fields, so nothing carries over between
		// calls.
		return valueRepresentation.accept(new ArrayAttributeDetector());
	}

	public static AliasedExpression buildAliasedPattern(DossierProperty definition, VariableBearing context, String alias, CypherFactory cypherFactory, DossierPropertyStore targetResolver) {
		// No fallback name is given, so a predecessor-count property makes the visitor throw.
		return buildAliasedPatternWithFallback(definition, context, alias, cypherFactory, null, targetResolver);
	}

	public static Expression2 buildPattern(DossierProperty definition, VariableBearing context, CypherFactory cypherFactory, DossierPropertyStore targetResolver) {
		return buildPatternWithFallback(definition, context, cypherFactory, null, targetResolver);
	}

	public static AliasedExpression buildAliasedPatternWithFallback(DossierProperty definition, VariableBearing context, String alias, CypherFactory cypherFactory, @Nullable QuotedName fallBackPattern, DossierPropertyStore targetResolver) {
		return cypherFactory.aliased(buildPatternWithFallback(definition, context, cypherFactory, fallBackPattern, targetResolver), alias);
	}

	public static Expression2 buildPatternWithFallback(DossierProperty definition, VariableBearing context, CypherFactory cypherFactory, @Nullable QuotedName fallBackPattern, DossierPropertyStore targetResolver) {
		// The visitor binds context and fallback; nested connection properties re-enter
		// buildPattern with another context and no fallback.
		PropertyConditionVisitor visitor = new PropertyConditionVisitor(cypherFactory, context, fallBackPattern, targetResolver);
		return visitor.visitProperty(definition);
	}

	/**
	 * Example: "KNOWS ->" (length 8) minus the 3-character suffix gives ("KNOWS", OUTGOING), and
	 * "KNOWS <->" gives ("KNOWS", BIDIRECTIONAL). Only the suffix is cut, so other spaces in the
	 * name stay; a string with none of the three suffixes throws.
	 */
	public static Pair<String, Direction> parseDirection(String fromProperty) {
		if (fromProperty.endsWith(BIDIRECTIONAL_ARROW)) {
			String name = fromProperty.substring(0, fromProperty.length() - BIDIRECTIONAL_ARROW.length());
			return Pair.of(name, Direction.BIDIRECTIONAL);
		} else if (fromProperty.endsWith(OUTGOING_ARROW)) {
			String name = fromProperty.substring(0, fromProperty.length() - OUTGOING_ARROW.length());
			return Pair.of(name, Direction.OUTGOING);
		} else if (fromProperty.endsWith(INCOMING_ARROW)) {
			String name = fromProperty.substring(0, fromProperty.length() - INCOMING_ARROW.length());
			return Pair.of(name, Direction.INCOMING);
		} else {
			throw new ServerException("Unable to parse direction from string " + fromProperty);
		}
	}
}
