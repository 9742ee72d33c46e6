/*
 * Summarises a CtcIndices once, at construction, and keeps only the resulting numbers. The numbers
 * are the count of its PSO index entries, the spread of triple counts across those indices, and
 * the spread of forward-map neighbours per class node. They also include the spread of index pairs
 * per class-to-class connection, the index type, and nested IndicesIDManagerStats built from the
 * same hierarchy and ID manager. Every spread is a DescriptiveStats taken from a commons-math
 * DescriptiveStatistics over an array with one sample per item.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.rdf.InverseMode;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class CtCIndicesStats {

    /**
     * transient, so Java serialization keeps the computed figures but not the manager they were
     * read from.
     */
    private transient CtcIndices ctcIndicesManager;

    private long numberOfCtCIndices;
    private MaterializationMode indexType;

    private IndicesIDManagerStats indicesIDManagerStats;

    private DescriptiveStats triplesPerCtCIndexStats;

    // Represents each c_i node and the number of outgoing connections.
    // Nodes without outgoing connections count as zero
    private DescriptiveStats outgoingConnectionsPerRDFClassNodeStats;

    // Represents each c_i->c_j connection to another class node and its number of represented indices for connections to said class.
    private DescriptiveStats numberOfIndicesPerCtCConnection;


    private CtCIndicesStats() {
    }

    public CtCIndicesStats(CtcIndices ctcIndicesManager) {
        this.ctcIndicesManager = ctcIndicesManager;
        init();
    }

    private void init() {
        // One per map entry; this is also the number of samples behind triplesPerCtCIndexStats.
        this.numberOfCtCIndices = this.ctcIndicesManager.getPsoIndexMap().values().size();
        // Each index's triple count is one sample; for example, indices with 10, 20 and 30 triples
        // give min 10, median 20 and max 30. An empty map gives NaN for every figure.
        this.triplesPerCtCIndexStats = new DescriptiveStats(new DescriptiveStatistics(this.ctcIndicesManager.getPsoIndexMap().values().stream().mapToDouble(BitmapTriples::count).toArray()));
        final var nodes = this.ctcIndicesManager.getContext().getNodesByAlias().values();
        List<Double> nodesWithNeighbors = new ArrayList<>(nodes.size());
        for (var node : nodes) {
            // The lookup key is the node's first id narrowed to int. A node missing from the
            // forward map gets the empty set and so contributes a 0 sample.
            final var neighboringNodes = this.ctcIndicesManager.getIdManager().getForwardMap().getOrDefault((int) node.getFirstId(), Collections.emptySet());
            if (neighboringNodes.isEmpty()) {
                nodesWithNeighbors.add(0d);
            } else {
                nodesWithNeighbors.add((double) neighboringNodes.size());
            }
        }
        // Holds one sample per class node, including the zeros, so the sample count equals the
        // number of nodes in the hierarchy.
        this.outgoingConnectionsPerRDFClassNodeStats = new DescriptiveStats(new DescriptiveStatistics(nodesWithNeighbors.stream().mapToDouble(d -> d).toArray()));
        this.indexType = this.ctcIndicesManager.getIndexType();
        var indicesManager = this.ctcIndicesManager.getIndicesIDManager();
        var rdfClassHierarchy = this.ctcIndicesManager.getContext();
        final var ctcConnectionManager = this.ctcIndicesManager.getIdManager();
        final List<Double> numberOfIndicesInCollection = new ArrayList<>();
        for (var node : nodes) {
            var neighboringRdfClassNodeIDs = ctcConnectionManager.getForwardMap().getOrDefault((int) node.getFirstId(), Collections.emptySet());
            // Unlike the loop above, nodes without neighbours add nothing here, because these
            // samples are per connection rather than per node.
            if (neighboringRdfClassNodeIDs.isEmpty()) continue;
            final long nodeID = node.getFirstId();
            for (var neighborRdfClassNodeID : neighboringRdfClassNodeIDs) {
                // Asks for pairs in both the non-inverse and inverse modes. A node with two
                // neighbours adds two samples, one for each neighbour.
                final var indicesCollection = indicesManager.collectPairsBetween(nodeID, neighborRdfClassNodeID, InverseMode.NON_INVERSE_AND_INVERSE);
                numberOfIndicesInCollection.add((double) indicesCollection.size());
            }
        }
        this.numberOfIndicesPerCtCConnection = new DescriptiveStats(new DescriptiveStatistics(numberOfIndicesInCollection.stream().mapToDouble(d -> d).toArray()));
        // Built last, from the same hierarchy and indices ID manager used above.
        this.indicesIDManagerStats = new IndicesIDManagerStats(rdfClassHierarchy, indicesManager);
    }

    public long getNumberOfCtCIndices() {
        return numberOfCtCIndices;
    }

    /**
     * The only setter in this class; it replaces the value that init computed.
     */
    public void setNumberOfCtCIndices(long numberOfCtCIndices) {
        this.numberOfCtCIndices = numberOfCtCIndices;
    }

    public DescriptiveStats getTriplesPerCtCIndexStats() {
        return triplesPerCtCIndexStats;
    }

    public DescriptiveStats getOutgoingConnectionsPerRDFClassNodeStats() {
        return outgoingConnectionsPerRDFClassNodeStats;
    }

    public DescriptiveStats getNumberOfIndicesPerCtCConnection() {
        return numberOfIndicesPerCtCConnection;
    }

    public MaterializationMode getIndexType() {
        return indexType;
    }

    public IndicesIDManagerStats getIndicesIDManagerStats() {
        return indicesIDManagerStats;
    }
}
