package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.semspect.store.indices.CtCConnection;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Center key and label with their outgoing and incoming connections. Neighborhoods order by key,
 * then by label.
 */
public class Neighborhood implements Comparable {

    /**
     * Neighborhood is centered around this key.
     */
    protected String key;

    /**
     * Neighborhood is centered around this label
     */
    protected String label;

    /**
     * Neighborhood has these outgoing edges.
     */
    protected List<CtCConnection> outgoing;

    /**
     * Neighborhood has these incoming edges.
     */
    protected List<CtCConnection> incoming;

    public Neighborhood(String key, String label) {
        super();
        this.key = key;
        this.label = label;
        this.setOutgoing(new ArrayList<>());
        this.setIncoming(new ArrayList<>());
    }

    /**
     * Prints out this Neighborhood compactly in a human-readable way.
     */
    public void print() {
        System.out.println(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Columns are padded and cut to 30, 3, 80, 3 and 80 characters. Longer names are
        // truncated, not wrapped.
        final String format = "%-30.30s %-3.3s %-80.80s %-3.3s %-80.80s%n";
        for (int i = 0; i < getOutgoing().size(); i++) {
            long cardinality = getOutgoing().get(i).getResults();
            String edge = getOutgoing().get(i).getPredicate();
            String labelProperty = getOutgoing().get(i).getOutsider();
            // Produces, for example, "[2] Outgoing  (15) " with a double space from the
            // concatenation.
            String index = "[" + i + "] Outgoing " + " (" + cardinality + ") ";
            builder.append(String.format(format, index, "---", edge, "-->", labelProperty));
        }
        for (int i = 0; i < getIncoming().size(); i++) {
            long cardinality = getIncoming().get(i).getResults();
            String edge = getIncoming().get(i).getPredicate();
            String labelProperty = getIncoming().get(i).getOutsider();
            String index = "[" + i + "] Incoming " + " (" + cardinality + ") ";
            builder.append(String.format(format, index, "<--", edge, "---", labelProperty));
        }
        return builder.toString();
    }

    /**
     * @return the outgoing
     */
    public List<CtCConnection> getOutgoing() {
        return outgoing;
    }

    /**
     * @param outgoing the outgoing to set
     */
    public void setOutgoing(List<CtCConnection> outgoing) {
        this.outgoing = outgoing;
    }

    /**
     * @return the incoming
     */
    public List<CtCConnection> getIncoming() {
        return incoming;
    }

    /**
     * @param incoming the incoming to set
     */
    public void setIncoming(List<CtCConnection> incoming) {
        this.incoming = incoming;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Compare this neighborhood to another entry-wise, i.e. first by key and if the key equals
     * then by label.
     * 
     * @param other the entry to compare to
     * @return a negative integer, zero, or a positive integer as this key and label is less than,
     *         equal to, or greater than the given entry.
     */
    public int compareEntries(Neighborhood other) {
        // A null key or label on either side throws NullPointerException.
        int diff = this.key.compareTo(other.key);
        if (diff == 0) {
            diff = this.label.compareTo(other.label);
        }
        return diff;
    }

    /**
     * Sort incoming and outgoing entries.
     */
    public void sortEntries() {
        // CtCConnection must be Comparable, or sort throws ClassCastException. Lists passed in
        // through the setters must be mutable.
        Collections.sort(incoming);
        Collections.sort(outgoing);
    }

    /**
     * Put all edge cardinalities of the given direction, keyed by predicate and grouped by the
     * label of their neighborhood, into a hash map.
     * 
     * @param neighborhoods the neighborhoods to read the edges from
     * @param direction whether outgoing or incoming edges are counted
     * @return the cardinalities per label and predicate
     */
    public static Map<String, Map<String, Long>> countsByLabel(List<Neighborhood> neighborhoods, EdgeDirection direction) {
        Map<String, Map<String, Long>> countMap = new HashMap<String, Map<String, Long>>();
        for (Neighborhood neighborhood : neighborhoods) {
            // Neighborhoods with the same label share one inner map. A predicate seen again
            // overwrites the earlier count instead of adding to it: label A with p=3, then A with
            // p=5, gives 5, not 8.
            Map<String, Long> entry = countMap.computeIfAbsent(neighborhood.getLabel(), key -> new HashMap<String, Long>());
            // Any direction other than OUT reads the incoming edges.
            if (direction.equals(EdgeDirection.OUT)) {
                neighborhood.getOutgoing().forEach(c -> entry.put(c.getPredicate(), c.getResults()));
            } else {
                neighborhood.getIncoming().forEach(c -> entry.put(c.getPredicate(), c.getResults()));
            }
        }
        return countMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Object o) {
        // A non-Neighborhood argument throws ClassCastException.
        return this.compareEntries((Neighborhood) o);
    }

}
