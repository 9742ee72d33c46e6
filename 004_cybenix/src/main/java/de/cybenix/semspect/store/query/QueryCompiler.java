/*
 * Turns a SPARQL SELECT query with one or two result variables into a QueryGraph. compileQuery
 * resets the shared state, maps the result variables to pre-made graph nodes, then walks the query
 * pattern with a PatternVisitor bound to this compiler. addTriple turns each triple pattern into a
 * type edge, a filter edge to an annotation node, or an object-property edge, and registers it
 * with a QueryGraphBuilder. The builder, the variable map and both result nodes live in fields, so
 * one instance compiles one query at a time.
 */
package de.cybenix.semspect.store.query;

import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.core.query.node.attribute.AnnotationNode;
import de.cybenix.semspect.store.core.query.node.attribute.LabelNode;
import de.cybenix.semspect.store.filter.AttributeFilter;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.query.edge.FilterEdge;
import de.cybenix.semspect.store.query.edge.ObjectPropertyEdge;
import de.cybenix.semspect.store.query.edge.TypeEdge;
import de.cybenix.semspect.store.exploration.setting.edge.DirectedTerm;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.HashMap;
import java.util.List;

import org.apache.jena.graph.Node;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.syntax.ElementWalker;

public class QueryCompiler {

    private QueryGraphBuilder builder;

    /**
     * Maps variable names to their nodes; only variables are stored, so a variable used in several
     * triples resolves to the same node.
     */
    private HashMap<String, QueryVertex> variableNodes;

    /**
     * Node of the center result variable; secondNode is the predecessor and stays null for
     * single-variable queries, which selects buildQueryGraph over buildPredecessorGraph.
     */
    private GraphNode firstNode = null;
    private GraphNode secondNode = null;


    public QueryGraph parseSparql(String sparqlQuery) {
        Query query = QueryFactory.create(sparqlQuery);
        return compileQuery(query);
    }

    public QueryGraph compileQuery(Query query) {
        // Checked only when the JVM runs with assertions enabled.
        assert query.isSelectType();
        List<String> returnVariables = query.getResultVars();

        variableNodes = new HashMap<>();
        builder = new QueryGraphBuilder();
        firstNode = new GraphNode();
        secondNode = null;
        if (returnVariables.size() == 1) {
            builder.withCenter(firstNode);
            variableNodes.put(returnVariables.get(0), firstNode);
        } else if (returnVariables.size() == 2) {
            secondNode = new GraphNode();
            builder.withCenter(firstNode);
            // With two variables the second becomes the center and the first the predecessor: for
            // SELECT ?a ?b, ?b maps to firstNode and ?a to secondNode.
            variableNodes.put(returnVariables.get(1), firstNode);
            variableNodes.put(returnVariables.get(0), secondNode);
        } else {
            throw new IllegalArgumentException("Only one or two SPARQL " +
                    "variables are supported by the HDT exploration API.");
        }
        // Must follow the resets above, since addTriple and resolveTerm read the builder and the
        // variable map.
        walkPattern(query);

        return secondNode == null ?
                builder.buildQueryGraph() :
                builder.buildPredecessorGraph();
    }

    private void walkPattern(Query query) {
        ElementWalker.walk(query.getQueryPattern(), new PatternVisitor(this));
    }

    /**
     * Subject and object keys are the URI, the variable name or the literal's string form; blank
     * nodes and other terms give null.
     */
    private String termKey(Node term, TripleRole role) {
        switch (role) {
            case SUBJECT:
            case OBJECT:
                if (term.isURI()) {
                    return term.getURI();
                } else if (term.isVariable()) {
                    return term.getName();
                } else if (term.isLiteral()) {
                    return term.toString();
                } else return null;
            case PREDICATE:
                return term.getURI();
            default:
                return null;
        }
    }


    /**
     * Needs compileQuery to have set up the builder and the variable map. Type triples return
     * before the object is resolved, so an rdf:type object never enters the variable map.
     */
    void addTriple(TriplePath pattern) {

        Node predicate = pattern.getPredicate();
        String predicateUri = predicateUri(predicate);

        // resolve subject
        QueryVertex subject = resolveTerm(predicate, pattern.getSubject(), PairRole.SUBJECT);

        // filter <v , a , person>
        if (predicate.getURI().equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            GraphNode subjectNode = (GraphNode) subject;
            TypeEdge edge = new TypeEdge(false);
            // The type triple's object URI becomes the label the subject is restricted by.
            LabelNode typeNode = new LabelNode(pattern.getObject().getURI());
            builder.addAttributedEdge(subjectNode, typeNode, edge);
            return;
        }

        // resolve Object
        QueryVertex object = resolveTerm(predicate, pattern.getObject(), PairRole.OBJECT);


        // filter @aged20 <v, lt, props>
        if (subject instanceof AnnotationNode subjectNode && !(object instanceof AnnotationNode)) {
            // A constant subject filters the object's variable, so the edge runs from the
            // variable's node to the annotation node, as in the next case.
            FilterEdge edge = new FilterEdge(false);
            builder.addAttributedEdge((GraphNode) object, subjectNode, edge);
        }
        // filter <v, hasAge, @aged20>
        else if (object instanceof AnnotationNode objectNode && !(subject instanceof AnnotationNode)) {
            FilterEdge edge = new FilterEdge(false);
            builder.addAttributedEdge((GraphNode) subject, objectNode, edge);
        }
        // <v1, parent, v2>
        else if (subject instanceof GraphNode subjectNode && object instanceof GraphNode objectNode) {

            // Both ends are variables.
            ObjectPropertyEdge edge = new ObjectPropertyEdge(subjectNode, predicateUri, objectNode, false);

            // center and predecessor order
            if (subjectNode.equals(firstNode) && objectNode.equals(secondNode)) {
                // Example: for SELECT ?a ?b WHERE { ?b <p> ?a } this passes (firstNode,
                // secondNode, edge); the reversed triple takes the next branch and still passes
                // the center first.
                builder.withCenterAndPredecessor(subjectNode, objectNode, edge);
            } else if (objectNode.equals(firstNode) && subjectNode.equals(secondNode)) {
                builder.withCenterAndPredecessor(objectNode, subjectNode, edge);
            } else {
                // Edges that do not join the two result nodes, such as one to a helper variable,
                // become extra conditions.
                builder.addCondition(edge);
            }
        }
        else {
            // Reached for example when both ends are constants, which both resolve to annotation
            // nodes.
            throw new IllegalStateException("Subject and object must not be filter nodes.");
        }

    }

    /**
     * Returns the shared GraphNode for a variable, a fresh AnnotationNode for a URI or literal, or
     * null for other terms such as blank nodes. A constant in subject position yields an IN
     * filter, one in object position an OUT filter.
     */
    private QueryVertex resolveTerm(Node predicate, Node term, PairRole role) {
        // resolve term
        String nodeKey = termKey(term, TripleRole.SUBJECT);
        QueryVertex node = variableNodes.get(nodeKey);

        // term is variable
        if (term.isVariable()) {
            // not discovered yet
            if (node == null) {
                // Non-result variables get a fresh node on first sight and are reused afterwards.
                node = new GraphNode();
                variableNodes.put(nodeKey, node);
            }
        }
        // term is an uri or a literal
        else if (term.isURI() || term.isLiteral()) {
            String objectValue = term.toString();
            // turn literal into correctly quoted value
            if (term.isLiteral() && !objectValue.endsWith("\"") && !objectValue.startsWith("http")) {
                objectValue = "\"%s\"^^<%s>"
                        .formatted(
                                term.getLiteralLexicalForm(),
                                term.getLiteralDatatype().getURI());
            }
            // add this triple's filter to the term's node
            DirectedTerm target = new DirectedTerm(predicate.getURI(), role.equals(PairRole.SUBJECT) ? EdgeDirection.IN : EdgeDirection.OUT, objectValue);
            // a node of its own, so a constant shared by two triples filters each triple's own variable
            AnnotationNode annotationNode = new AnnotationNode(new Conjunction());
            ((Conjunction) annotationNode.getConstraint()).addConstraint(new AttributeFilter(target, false));
            node = annotationNode;
        } else {
            return null;
        }
        return node;
    }

    /**
     * The predicate's key is its URI.
     */
    private String predicateUri(Node predicate) {
        return termKey(predicate, TripleRole.PREDICATE);
    }

}
