/*
 * Maps each kind of dossier property to a Cypher expression over one entity context, which is a
 * node or a relationship. Plain properties become property accesses on the context, ids and labels
 * become the id of the context, and type properties become the relationship type followed by an
 * arrow suffix. Connection properties move the context to the start node, end node or relationship
 * itself and recurse through DirectionPatterns.buildPattern, which creates a new visitor without
 * fallback. The fallback name serves only predecessor counts, and multi properties are reduced to
 * a minimal definition and visited again.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeDossierProperty;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.util.Definitions;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression2;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.semspect.server.neo4japp.cypher.VariableBearing;
import de.cybenix.utils.pair.Pair;

import java.util.List;

class PropertyConditionVisitor implements DossierPropertyVisitor<Expression2> {

	/**
	 * Factory for every expression built here.
	 */
	final CypherFactory builder;
	/**
	 * Node or relationship the expressions refer to; type and connection visits require a
	 * relationship and throw otherwise.
	 */
	final VariableBearing entityContext;
	/**
	 * May be null; only visitPredecessorCount reads it.
	 */
	final QuotedName fallbackPattern;

	/**
	 * Tells which side a connection property targets and which property to read there.
	 */
	final DossierPropertyStore targetResolver;

	PropertyConditionVisitor(CypherFactory builder, VariableBearing entityContext, QuotedName fallbackPattern, DossierPropertyStore targetResolver) {
		this.builder = builder;
		this.entityContext = entityContext;
		this.fallbackPattern = fallbackPattern;
		this.targetResolver = targetResolver;
	}

	@Override
	public Expression2 visitProperty(DossierProperty definition) {
		return definition.accept(this);
	}

	@Override
	public Expression2 visitEmpty(EmptyDossierProperty emptyProperty) {
		// An empty property still yields an access expression, on a fixed property name, so
		// callers always get an expression back.
		return builder.propertyAccess(entityContext, "NOT_EXISTING_PROPERTY");
	}

	@Override
	public Expression2 visitObjectId(ObjectIdDossierProperty simpleProperty) {
		return builder.idOf(entityContext);
	}

	@Override
	public Expression2 visitPredecessorCount(ObjectPredecessorCountDossierProperty property) {
		// A predecessor count can only be expressed through the caller's fallback name, such as
		// the alias from buildOrderedClause; without one a ServerException is thrown.
		if (this.fallbackPattern == null) {
			throw new ServerException();
		} else {
			return this.fallbackPattern;
		}
	}

	@Override
	public Expression2 visitType(TypeDossierProperty directedRelationProperty) {
		// Throws for a node context. Example: for a relationship of type KNOWS that ends at its
		// end node but has different endpoints, the expression evaluates to "KNOWS ->", which
		// parseDirection turns back into ("KNOWS", OUTGOING).
		RelationshipPattern relationshipPattern = entityContext.asRelationship(() -> new ServerException("Not supported for node"));

		// The conditions are paired with arrow strings and checked in list order: equal endpoints
		// give bidirectional and a relationship ending at the end node gives outgoing. The last argument,
		// incoming, is the result when neither holds. These strings are the ones parseDirection
		// reads back.
		return builder.add(
				builder.typeOf(relationshipPattern),
				builder.caseExpression(
						List.of(
								Pair.of(builder.endpointsEqual(relationshipPattern), builder.stringLiteral(DirectionPatterns.BIDIRECTIONAL_ARROW)),
								Pair.of(builder.endsAtEndNode(relationshipPattern), builder.stringLiteral(DirectionPatterns.OUTGOING_ARROW))
						), builder.stringLiteral(DirectionPatterns.INCOMING_ARROW)));
	}

	@Override
	public Expression2 visitObjectLabel(ObjectLabelDossierProperty simpleProperty) {
		// Uses the same id expression as visitObjectId.
		return builder.idOf(entityContext);
	}

	@Override
	public Expression2 visitModel(Dossier valueProperty) {
		// The string form of the dossier identifier is used directly as the property key on the
		// context.
		return builder.propertyAccess(
				entityContext,
				valueProperty.getIdentifier()
						.asString()
		);
	}

	@Override
	public Expression2 visitConnectionId(ConnectionDossierPropertyId connectionId) {
		// Connection properties apply only to relationships; the chosen target becomes the context
		// of the nested pattern.
		RelationshipPattern relationshipPattern = this.entityContext.asRelationship(() -> new ServerException("can add relation dossier property only to relationship"));
		// getTarget chooses the new context and getValue the property built there; the recursion
		// has no fallback, so a nested predecessor count throws.
		switch (this.targetResolver.getTarget(connectionId)) {
			case LEFT_OBJECT:
				return DirectionPatterns.buildPattern(targetResolver.getValue(connectionId),
						relationshipPattern.getStartNode(),
						this.builder,
						this.targetResolver);
			case RIGHT_OBJECT:
				return DirectionPatterns.buildPattern(targetResolver.getValue(connectionId),
						relationshipPattern.getEndNode(),
						this.builder,
						this.targetResolver);
			case RELATION:
				return DirectionPatterns.buildPattern(targetResolver.getValue(connectionId),
						relationshipPattern,
						this.builder,
						this.targetResolver);
			default:
				// Reached only for an enum value not handled above.
				throw new ServerException("Unknown enum type " + this.targetResolver.getTarget(connectionId));
		}
	}

	@Override
	public Expression2 visitRewritten(RewrittenConnectionPropertyId relationId) {
		// Same relationship requirement as visitConnectionId.
		RelationshipPattern relationshipPattern = this.entityContext.asRelationship(() -> new ServerException("can add relation dossier property only to relationship"));
		// Uses the same mapping as visitConnectionId, but the target and property come from
		// the rewritten id rather than the resolver.
		switch (relationId.getTargetKind()) {
			case LEFT_OBJECT:
				return DirectionPatterns.buildPattern(relationId.getRewrittenProperty(),
						relationshipPattern.getStartNode(),
						this.builder,
						this.targetResolver);
			case RIGHT_OBJECT:
				return DirectionPatterns.buildPattern(relationId.getRewrittenProperty(),
						relationshipPattern.getEndNode(),
						this.builder,
						this.targetResolver);
			case RELATION:
				return DirectionPatterns.buildPattern(relationId.getRewrittenProperty(),
						relationshipPattern,
						this.builder,
						this.targetResolver);
			default:
				throw new ServerException("Unknown enum type " + this.targetResolver.getTarget(relationId));
		}
	}

	@Override
	public Expression2 visitMulti(MultiDossierProperty multiDossierProperty) {
		// The multi property is replaced by its minimal definition and dispatched again, so the
		// result is whatever that definition's visit method builds.
		return this.visitProperty(
				Definitions.minimalDefinition(multiDossierProperty));
	}
}
