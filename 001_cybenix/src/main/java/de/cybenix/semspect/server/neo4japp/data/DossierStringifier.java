/*
 * Turns three kinds of dossier input into Cypher query text. For a full dossier request, a query
 * context is created per request; its factory wraps the request's start as a projection clause,
 * which is appended to the context's query. Relation and entity dossiers are first made into query
 * models by DossierQueryFactory, using the transformer and builders held here. Each model is then
 * passed to the matching renderer. All collaborators are injected once into final fields, so an
 * instance keeps no per-call state of its own.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.action.DossierQueryFactory;
import de.cybenix.semspect.server.core.context.DossierContext;
import de.cybenix.semspect.server.core.model.dossier.spec.EntityDossier;
import de.cybenix.semspect.server.core.model.dossier.spec.RelationDossier;
import de.cybenix.semspect.server.core.model.querymodel.EntityDossierQuery;
import de.cybenix.semspect.server.core.model.querymodel.RelationDossierQuery;
import de.cybenix.semspect.server.core.model.request.DossierRequest;
import de.cybenix.semspect.server.core.service.dossier.detection.DetectionQueryBuilder;
import de.cybenix.semspect.server.core.service.dossier.query.ConnectionPropertyResolver;
import de.cybenix.semspect.server.core.service.dossier.query.EntityQueryRenderer;
import de.cybenix.semspect.server.core.service.dossier.query.NodeQueryBuilder;
import de.cybenix.semspect.server.core.service.dossier.query.RelationQueryBuilder;
import de.cybenix.semspect.server.core.service.dossier.query.RelationQueryRenderer;
import de.cybenix.semspect.server.core.service.stringify.DossierQueryStringifier;
import de.cybenix.semspect.server.core.service.transform.DossierTransformer;
import de.cybenix.semspect.server.neo4japp.cypher.ast.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.ast.Projection;
import de.cybenix.semspect.server.neo4japp.cypher.query.CypherQuery;
import de.cybenix.semspect.server.neo4japp.cypher.query.QueryContext;
import de.cybenix.semspect.server.neo4japp.cypher.query.QueryContextFactory;

public class DossierStringifier implements DossierQueryStringifier {

    /**
     * Used only by the DossierRequest overload, which creates a fresh QueryContext from it for
     * each request.
     */
    private final QueryContextFactory builder;
    private final DossierTransformer transformer;
    /**
     * Used by both the relation and the entity path, like the transformer above.
     */
    private final RelationQueryBuilder relationBuilder;
    /**
     * This builder, the detection builder, the property resolver and the context are needed only
     * by the entity dossier path.
     */
    private final NodeQueryBuilder nodeBuilder;
    private final RelationQueryRenderer relationRenderer;
    private final EntityQueryRenderer entityRenderer;
    private final DetectionQueryBuilder detectionBuilder;
    private final ConnectionPropertyResolver propertyBuilder;
    private final DossierContext context;

    /**
     * Package-private; code outside the package goes through create, which passes the same
     * arguments in the same order.
     */
    DossierStringifier(QueryContextFactory builder, DossierTransformer transformer, RelationQueryBuilder relationBuilder, NodeQueryBuilder nodeBuilder, RelationQueryRenderer relationRenderer, EntityQueryRenderer entityRenderer, DetectionQueryBuilder detectionBuilder, ConnectionPropertyResolver propertyBuilder, DossierContext context) {
        this.builder = builder;
        this.transformer = transformer;
        this.relationBuilder = relationBuilder;
        this.nodeBuilder = nodeBuilder;
        this.relationRenderer = relationRenderer;
        this.entityRenderer = entityRenderer;
        this.detectionBuilder = detectionBuilder;
        this.propertyBuilder = propertyBuilder;
        this.context = context;
    }

    public static DossierStringifier create(QueryContextFactory builder, DossierTransformer transformer, RelationQueryBuilder relationBuilder, NodeQueryBuilder nodeBuilder, RelationQueryRenderer relationRenderer, EntityQueryRenderer entityRenderer, DetectionQueryBuilder detectionBuilder, ConnectionPropertyResolver propertyBuilder, DossierContext context) {
        return new DossierStringifier(builder, transformer, relationBuilder, nodeBuilder, relationRenderer, entityRenderer, detectionBuilder, propertyBuilder, context);
    }


    @Override
    public String toQueryString(DossierRequest dossier) {
        // The query under construction and the factory that builds clauses for it both come from
        // this one context, created for this request.
        QueryContext parts = builder.create(dossier);

        CypherQuery queryBuilder = parts.getQuery();

        CypherFactory visitor = parts.getFactory();
        // The request's start element is wrapped as a projection, turned into a clause and
        // appended. build runs only after the append, so the returned string includes that clause.
        Projection start = visitor.wrap(parts.createStart(dossier));
        queryBuilder.append(visitor.toClause(start));
        return queryBuilder.build();
    }

    @Override
    public String toQueryString(RelationDossier relationDossier) {
        // The relation model needs only the transformer and the relation builder; the renderer
        // then turns that model into the string.
        RelationDossierQuery relation = DossierQueryFactory.create(relationDossier, transformer, relationBuilder);
        return relationRenderer.render(relation);
    }

    @Override
    public String toQueryString(EntityDossier entityDossier) {
        // The entity model draws on every builder and on the dossier context before it is
        // rendered.
        EntityDossierQuery entity = DossierQueryFactory.create(entityDossier, transformer, relationBuilder, nodeBuilder, detectionBuilder, propertyBuilder, context);
        return entityRenderer.render(entity);
    }

}
