/*
 * Holds the connections found around one center, split into an outgoing list and an incoming list.
 * Both start empty and can be replaced by the setters. printSummary prints them as a fixed-width
 * table.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.semspect.store.indices.CtCConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the result of the exploration.
 */
public class ExplorationResult {
    private final String name;
    private List<CtCConnection> outgoing;
    private List<CtCConnection> incoming;

    public ExplorationResult(String center) {
        this.name = center;
        this.setOutgoing(new ArrayList<CtCConnection>());
        this.setIncoming(new ArrayList<CtCConnection>());
    }

    public void printSummary() {
        String out = " ---->";
        String in = " <----";
        // Each row is left-justified, padded and cut to 30 characters for the index, direction and
        // count, then to 75 for the outsider name, e.g. "[0] Outgoing ---->  (12) " followed by
        // the name.
        String lineFormat = "%-30.30s %-75.75s%n";
        for (int i = 0; i < this.getOutgoing().size(); ++i) {
            long results = this.getOutgoing().get(i).getResults();
            String name = this.getOutgoing().get(i).getOutsider();
            String output = "[" + i + "] Outgoing" + out + "  (" + results + ") ";
            System.out.printf(lineFormat, output, name);
        }
        for (int i = 0; i < this.getIncoming().size(); ++i) {
            long results = this.getIncoming().get(i).getResults();
            String name = this.getIncoming().get(i).getOutsider();
            String output = "[" + i + "] Incoming" + in + "  (" + results + ") ";
            System.out.printf(lineFormat, output, name);
        }
    }

    public List<CtCConnection> getOutgoing() {
        return outgoing;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setOutgoing(List<CtCConnection> outgoing) {
        this.outgoing = outgoing;
    }

    public List<CtCConnection> getIncoming() {
        return incoming;
    }

    public void setIncoming(List<CtCConnection> incoming) {
        this.incoming = incoming;
    }

    public String getName() {
        return name;
    }
}
