/*
 * Translates a dossier definition into a single Cypher expression evaluated against one graph
 * element, the target. Each visit method returns the expression for its kind of definition: the
 * element itself, a property read on it, the stored filter, or a relationship's type with a
 * direction arrow. Relation and connection properties move to the relationship's left end, its
 * right end or the relationship itself. They recurse through RelationHelper.buildQuery, which
 * builds a new visitor for that element with no filter.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.dossier.DefinitionResolver;
import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.AttributePropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionReference;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EntityDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.FilterDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.MissingPropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.NodeDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.RelationDirectionDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.RelationPropertyDefinition;
import de.cybenix.semspect.server.core.service.dossier.query.ConnectionPropertyResolver;
import de.cybenix.semspect.server.neo4japp.cypher.ast.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.ast.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ast.FilterExpression;
import de.cybenix.semspect.server.neo4japp.cypher.ast.GraphElement;
import de.cybenix.semspect.server.neo4japp.cypher.ast.RelationshipElement;
import de.cybenix.utils.common.tuple.Pair;

import java.util.List;

import static de.cybenix.semspect.server.neo4japp.data.RelationHelper.BIDIRECTIONAL_ARROW;
import static de.cybenix.semspect.server.neo4japp.data.RelationHelper.INCOMING_ARROW;
import static de.cybenix.semspect.server.neo4japp.data.RelationHelper.OUTGOING_ARROW;
import static de.cybenix.semspect.server.neo4japp.data.RelationHelper.buildQuery;

class QueryBuilderVisitor implements DossierDefinitionVisitor<Expression> {

    final CypherFactory queryBuilder;
    /**
     * The element every expression refers to; relationship-only definitions require it to be a
     * relationship.
     */
    final GraphElement target;
    /**
     * May be null, in which case any filter definition reached during the visit throws.
     */
    final FilterExpression filter;
    final ConnectionPropertyResolver propertyMapper;

    QueryBuilderVisitor(CypherFactory queryBuilder, GraphElement target,
                        FilterExpression filter, ConnectionPropertyResolver propertyMapper) {
        this.queryBuilder = queryBuilder;
        this.target = target;
        this.filter = filter;
        this.propertyMapper = propertyMapper;
    }

    @Override
    public Expression visitJoin(DossierDefinitionIds ids) {
        // Double dispatch: the ids call back into the visit method for their concrete kind.
        // RelationHelper enters the visitor here.
        return ids.accept(this);
    }

    @Override
    public Expression visitMissingProperty(MissingPropertyDefinition missingProperty) {
        // Always yields a read of one fixed property name on the target, whatever the missing
        // property was.
        return queryBuilder.property(target, "NOT_EXISTING_PROPERTY");
    }

    @Override
    public Expression visitNode(NodeDefinition nodeDef) {
        return queryBuilder.element(target);
    }

    @Override
    public Expression visitFilter(FilterDefinition filter) {
        // The definition passed in is not used; the filter given at construction is returned in
        // its place, and without one the query cannot be built.
        if (this.filter == null) {
            throw new UnsupportedQueryException();
        }
        return this.filter;
    }

    @Override
    public Expression visitRelationDirection(RelationDirectionDefinition def) {
        // A node target makes this throw.
        RelationshipElement relation = target.asRelationship(() -> new UnsupportedQueryException("Not supported for node"));
        // Yields the type name followed by an arrow suffix. Bidirectional is tested first, then
        // outgoing, and incoming is the fallback. A relationship of type KNOWS read as outgoing
        // gives "KNOWS ->", which RelationHelper.parseDirection splits back into KNOWS and
        // OUTGOING.
        return queryBuilder.concat(queryBuilder.relationshipType(relation),
                queryBuilder.caseWhen(List.of(
                        Pair.of(queryBuilder.isBidirectional(relation), queryBuilder.literal(BIDIRECTIONAL_ARROW)),
                        Pair.of(queryBuilder.isOutgoing(relation), queryBuilder.literal(OUTGOING_ARROW))),
                        queryBuilder.literal(INCOMING_ARROW)));
    }

    @Override
    public Expression visitEntity(EntityDefinition entityDef) {
        return queryBuilder.element(target);
    }

    @Override
    public Expression visitAttribute(AttributePropertyId attr) {
        // Reads the attribute from the target by its name.
        return queryBuilder.property(target, attr.getAttribute().getName());
    }

    @Override
    public Expression visitConnectionProperty(ConnectionDossierPropertyId propertyId) {
        RelationshipElement relation = target.asRelationship(() -> new UnsupportedQueryException("can add relation dossier property only to relationship"));
        // The resolver decides which element the property is read from and supplies its
        // definition. The nested query runs with a null filter, so a filter definition inside it
        // throws UnsupportedQueryException.
        return switch (propertyMapper.getTarget(propertyId)) {
            case LEFT_OBJECT -> {
                DossierDefinitionIds ids = propertyMapper.getDefinition(propertyId);
                yield buildQuery(ids, relation.getLeft(), queryBuilder, propertyMapper);
            }
            case RIGHT_OBJECT -> {
                DossierDefinitionIds ids = propertyMapper.getDefinition(propertyId);
                yield buildQuery(ids, relation.getRight(), queryBuilder, propertyMapper);

            }
            case RELATION -> {
                DossierDefinitionIds ids = propertyMapper.getDefinition(propertyId);
                yield buildQuery(ids, relation, queryBuilder, propertyMapper);

            }
        };
    }

    @Override
    public Expression visitRelationProperty(RelationPropertyDefinition relationProperty) {
        RelationshipElement relation = target.asRelationship(() -> new UnsupportedQueryException("can add relation dossier property only to relationship"));
        // The same three-way choice as for connection properties, but the side and the definition
        // come from the property itself, not from the resolver.
        return switch (relationProperty.getTarget()) {
            case LEFT_OBJECT -> buildQuery(relationProperty.getDefinition(), relation.getLeft(), queryBuilder, propertyMapper);
            case RIGHT_OBJECT -> buildQuery(relationProperty.getDefinition(), relation.getRight(), queryBuilder, propertyMapper);
            case RELATION -> buildQuery(relationProperty.getDefinition(), relation, queryBuilder, propertyMapper);
        };
    }

    @Override
    public Expression visitResolved(DefinitionReference resolved) {
        // The reference is resolved to concrete ids and visited again on this same target, so a
        // resolved definition yields the same expression as the ids it resolves to.
        DossierDefinitionIds dossierDefinition = DefinitionResolver.resolve(resolved);
        return visitJoin(dossierDefinition);
    }
}
