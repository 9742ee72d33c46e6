/*
 * Builds, once at construction, a lookup from node ids to sets of ids taken from the ontology's
 * triples. Every triple whose object is not a literal adds an edge built from its object and
 * predicate. The edges are sorted and grouped by source, and each group's targets go into an
 * interval index. getDescendants reads that index.
 */
package de.cybenix.closure;

import de.cybenix.core.data.triple.Triple2;
import de.cybenix.core.ontology.Ontology;
import de.cybenix.core.index.edge.Edge;
import de.cybenix.core.index.edge.EdgeBuffer;
import de.cybenix.core.index.edge.EdgeIterator;
import de.cybenix.core.index.section.ComponentRole;
import de.cybenix.core.index.interval.IntervalIndex;
import de.cybenix.dictionary.CompactDictionary;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ClosureIndex {
    private transient final CompactDictionary dictionary;
    private transient final Ontology ontology;

    private IntervalIndex index;

    public ClosureIndex(Ontology ontology) {
        this.ontology = ontology;
        this.dictionary = ontology.getDictionary();

        // init must run after both fields are set, because edge building reads the ontology and
        // the dictionary.
        init();
    }

    private void init() {
        EdgeBuffer edges = buildEdges();
        buildIndex(edges);
    }

    private EdgeBuffer buildEdges() {
        EdgeBuffer edges = new EdgeBuffer((byte) 32);

        for (Iterator<Triple2> it = ontology.find(new Triple2(0L, 0L, 0L)); it.hasNext(); ) {
            final Triple2 triple2 = it.next();
            // literal objects get no edge
            if(!dictionary.isLiteral(triple2.getObject())){
                edges.add(triple2.getObject(), triple2.getPredicate());
            }
        }

        // The grouping loop in buildIndex depends on this sort placing edges with an equal source
        // next to each other.
        edges.sort();

        return edges;
    }

    private void buildIndex(EdgeBuffer edges) {
        long indexStart = dictionary.getOffset(ComponentRole.SUBJECT);
        // The index covers ids from the start of the subject section to the upper end of the IRI
        // object section.
        long indexEnd = dictionary.getSectionRange(ComponentRole.IRI_OBJECT).upperEndpoint();

        //Use the max range we can theoretically get.
        index = new IntervalIndex(indexStart, indexEnd - indexStart);

        EdgeIterator it = edges.iterator();
        // 0 means no node yet, so edges whose source is 0 are never stored.
        long currentNode = 0;
        Set<Long> successors = new UnifiedSet<>();

        while (it.hasNext()) {
            Edge e = it.nextEdge();

            //Add the successors of the previous node
            if (currentNode != e.getSource()) {
                if (currentNode != 0) {
                    index.put(currentNode, successors);
                }

                currentNode = e.getSource();
                //We moved to a new edge with a different source node
                //Create a new set of successors and iterate further
                successors = new UnifiedSet<>();
            }

            successors.add(e.getTarget());
        }

        // The last group has no following source change to flush it, so it is stored here.
        if (currentNode != 0) {
            //If we have a still open edge
            index.put(currentNode, successors);
        }

        // build() must follow every put, and lookups read only the built index.
        index.build();
    }

    public Set<Long> getDescendants(long nodeId) {
        return index.get(nodeId);
    }

}
