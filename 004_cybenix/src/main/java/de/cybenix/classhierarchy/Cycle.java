/*
 * Holds one cycle found by the property cycle search: two node lists and the number of
 * owl:inverseOf edges crossed along it, plus two text forms for logging. The lists are kept
 * exactly as passed in and returned by the getters, so the caller that built the Cycle still
 * shares them. toString joins nodes by id with "-", while describe joins them by first label with
 * " - ". Both forms end with the edge count.
 */
package de.cybenix.classhierarchy;

import de.cybenix.dictionary.build.CompactDictionary;

import java.util.List;

public class Cycle {
    /**
     * Nodes the detector put on the side reached through an even number of inverse-of steps. After
     * an odd cycle this list holds every node of the cycle.
     */
    private final List<PropertyNode> nonInverseNodes;
    /**
     * Nodes on the odd side; this list is empty whenever the cycle had an odd inverse-of count.
     */
    private final List<PropertyNode> inverseNodes;
    private final int inverseEdgeCount;

    public Cycle(List<PropertyNode> nonInverseNodes, List<PropertyNode> inverseNodes, int inverseEdgeCount) {
        this.nonInverseNodes = nonInverseNodes;
        this.inverseNodes = inverseNodes;
        this.inverseEdgeCount = inverseEdgeCount;
    }

    public List<PropertyNode> getNonInverseNodes() {
        return nonInverseNodes;
    }

    public List<PropertyNode> getInverseNodes() {
        return inverseNodes;
    }

    public int getInverseEdgeCount() {
        return inverseEdgeCount;
    }

    @Override
    public String toString() {
        // Ids 3 and 5 on the non-inverse side, no inverse-side nodes and no inverse edges give
        // "Nodes on non-inverse side: [3-5], Nodes on inverse side: [], owl:inverseOf edges: 0".
        // The separator goes only between entries, so an empty list prints as [].
        StringBuilder sb = new StringBuilder();
        sb.append("Nodes on non-inverse side: [");
        for (int i = 0; i < nonInverseNodes.size(); i++) {
            sb.append(nonInverseNodes.get(i).getId());
            if (i < nonInverseNodes.size() - 1) {
                sb.append("-");
            }
        }
        sb.append("], ");
        sb.append("Nodes on inverse side: [");
        for (int i = 0; i < inverseNodes.size(); i++) {
            sb.append(inverseNodes.get(i).getId());
            if (i < inverseNodes.size() - 1) {
                sb.append("-");
            }
        }
        sb.append("], ");
        sb.append("owl:inverseOf edges: ").append(inverseEdgeCount);
        return sb.toString();
    }

    /**
     * Same layout as toString, but each node is shown by its first label with a spaced separator;
     * this is the form the builder logs at debug level.
     */
    public String describe(CompactDictionary dictionary) {
        StringBuilder sb = new StringBuilder();
        sb.append("Nodes on non-inverse side: [");
        for (int i = 0; i < nonInverseNodes.size(); i++) {
            sb.append(nonInverseNodes.get(i).getFirstLabel());
            if (i < nonInverseNodes.size() - 1) {
                sb.append(" - ");
            }
        }
        sb.append("], ");
        sb.append("Nodes on inverse side: [");
        for (int i = 0; i < inverseNodes.size(); i++) {
            sb.append(inverseNodes.get(i).getFirstLabel());
            if (i < inverseNodes.size() - 1) {
                sb.append(" - ");
            }
        }
        sb.append("], ");
        sb.append("owl:inverseOf edges: ").append(inverseEdgeCount);
        return sb.toString();
    }
}
