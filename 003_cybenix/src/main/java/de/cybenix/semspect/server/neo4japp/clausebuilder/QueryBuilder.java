/*
 * Builds a clause list for a tree of Node2 nodes rooted at the model. build first walks the tree
 * depth-first and registers one named node pattern per node, using the variable namer and the
 * shared factory. It then passes that map, the factory and the shared endpoints to
 * DescriptionCypherBuilder, renders the resulting scope, and keeps the scope's relationship map
 * for later lookups. The mark methods change the endpoints object that the scope receives, so
 * calls made before build can shape its output. relationshipFor only works once build has run.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.exception.NoSuchElementRuntimeException;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class QueryBuilder {

    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore dossierPropertyStore;
    private final Node2 model;
    /**
     * This one factory creates every symbol here and is also handed to the scope, so getNodes sees
     * the symbols created on both sides.
     */
    private final CypherFactory factory = new CypherFactory();
    /**
     * Shared with the scope created in build; markStartNode, markEndNode, markOptional and
     * markDistinct mutate it in place.
     */
    private final Endpoints endpoints = new Endpoints();
    /**
     * Filled by collectNodes, keyed by the model's nodes; nodeFor reads it.
     */
    private final Map<Node2, NodePattern> nodes = CollectionUtils.newMap();

    private final VariableNamer variableNamer;
    /**
     * Stays null until build assigns the scope's map, so relationshipFor called earlier fails with
     * a NullPointerException.
     */
    private Map<Edge, RelationshipPattern> relationships;

    public QueryBuilder(Node2 model, CategoryLabeler categoryLabeler,
        DossierPropertyStore dossierPropertyStore) {
        this.model = model;
        this.dossierPropertyStore = dossierPropertyStore;
        this.variableNamer = VariableNamer.create(model, categoryLabeler);
        this.categoryLabeler = categoryLabeler;
    }

    public ClauseList build() {
        // Must run before the scope is created, because the scope receives the nodes map and reads
        // the registered patterns from it.
        collectNodes(model);

        Scope scope = DescriptionCypherBuilder.create(model, nodes, factory, endpoints, categoryLabeler, dossierPropertyStore);
        var clauseList = scope.build();

        relationships = scope.getPropertyContainers();
        return clauseList;
    }

    private void collectNodes(Node2 node) {

        // The namer is a visitor, so the variable name depends on the node's concrete type; the
        // node is registered without labels.
        var name = node.accept(variableNamer);
        register(node, name);

        // Recurses into every target, so each node reachable from the model gets a pattern; a node
        // reached twice is put again and replaces its earlier entry.
        node.getTargets().forEach(this::collectNodes);
    }

    private void register(Node2 node, String name, String... labels) {
        var symbol = factory.symbol(name, labels);
        nodes.put(node, symbol);
    }

    /**
     * Reads from the factory rather than from the nodes map.
     */
    public Set<NodePattern> getNodes() {
        return factory.allSymbols();
    }

    /**
     * Throws NoSuchElementRuntimeException for any node that was not reached from the model by
     * collectNodes, which includes every node before build runs.
     */
    public NodePattern nodeFor(Node2 node) {
        if (nodes.containsKey(node)) {
            return nodes.get(node);
        } else {
            throw new NoSuchElementRuntimeException(node);
        }
    }

    public RelationshipPattern relationshipFor(Edge link) {
        if (relationships.containsKey(link)) {
            return relationships.get(link);
        } else {
            throw new NoSuchElementRuntimeException(link);
        }
    }


    public CypherFactory getFactory() {
        return factory;
    }

    /**
     * Sets the identifier as the start node on the endpoints and returns the same identifier.
     */
    public QuotedName markStartNode(String variableName) {
        return apply(factory.identifier(variableName), endpoints::setStartNode);
    }

    /**
     * Sets the identifier as the end node on the endpoints and returns the same identifier.
     */
    public QuotedName markEndNode(String variableName) {
        return apply(factory.identifier(variableName), endpoints::setEndNode);
    }

    public void markOptional() {
        apply(true, endpoints::setOptional);
    }

    public void markDistinct() {
        apply(true, endpoints::setDistinct);
    }

    /**
     * Passes the value to the consumer and returns it unchanged, so the mark methods can record an
     * identifier and hand it back in one expression.
     */
    private <T> T apply(T t, Consumer<T> c) {
        c.accept(t);
        return t;
    }

}
