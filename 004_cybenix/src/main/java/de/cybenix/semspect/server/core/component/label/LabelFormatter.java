/*
 * Renders a Selection as readable text. format walks the conjunction clauses, joining clauses with
 * the AND symbol and each clause's concepts with the OR symbol, then appends every exclusion after
 * the exclude symbol. All symbols come from MessageLookup keys, and concept names come from the
 * CategoryLabeler. formatSingle instead labels one concept, picked by findSingle from the leading
 * single-concept clauses.
 */
package de.cybenix.semspect.server.core.component.label;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;

import java.util.Collection;

public class LabelFormatter implements Labeler {

    private final MessageLookup messages;
    private final CategoryLabeler nodeNamer;

    LabelFormatter(MessageLookup messages, CategoryLabeler nodeNamer) {
        this.messages = messages;
        this.nodeNamer = nodeNamer;
    }

    public static LabelFormatter create(MessageLookup messages, CategoryLabeler nodeNamer) {
        return new LabelFormatter(messages, nodeNamer);
    }

    @Override
    public String format(Selection selection) {
        // An empty conjunction yields the emptySet message at once, even if exclusions are
        // present.
        if (selection.conjunction().getConjunction().isEmpty()) {
            return messages.getMessage("node.label.emptySet");
        }

        StringBuilder builder = new StringBuilder();
        // Symbols are looked up once per call. Writing AND, OR and NOT for the symbols, clauses
        // {A},{B,C} with one exclusion {D} give A AND (B OR C) NOT D.
        final String and = messages.getMessage("node.label.andSymbol");
        final String negate = messages.getMessage("node.label.excludeSymbol");
        final String or = messages.getMessage("node.label.orSymbol");
        final String leftParenthesis = messages.getMessage("node.label.leftParenthesis");
        final String rightParenthesis = messages.getMessage("node.label.rightParenthesis");

        // first records whether any clause has been written yet, so AND goes only between
        // non-empty clauses and a skipped empty clause leaves no dangling symbol.
        boolean first = true;
        for (AtomCollection disjunction : selection.conjunction().getConjunction().clauses()) {
            if (disjunction.isEmpty()) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                builder.append(and);
            }
            // Parentheses wrap only clauses with more than one concept, so a single concept stays
            // bare.
            if (disjunction.size() > 1) {
                builder.append(leftParenthesis);
            }
            boolean firstOr = true;
            for (Concept concept : disjunction.asCollection()) {
                if (firstOr) {
                    firstOr = false;
                } else {
                    builder.append(or);
                }
                builder.append(nodeNamer.getLabel(concept));
            }
            if (disjunction.size() > 1) {
                builder.append(rightParenthesis);
            }
        }
        // Each exclusion gets its own exclude symbol with no AND before it, and is parenthesised
        // only when it has several clauses; for example, exclusion {D},{E,F} renders as NOT(D AND
        // (E OR F)).
        for (Conjunction conjunction : selection.exclusion().selections()) {
            builder.append(negate);
            if (conjunction.getConjunction().size() > 1) {
                builder.append(leftParenthesis);
            }
            boolean firstAnd = true;
            for (AtomCollection c : conjunction.getConjunction().clauses()) {
                if (firstAnd) {
                    firstAnd = false;
                } else {
                    builder.append(and);
                }
                if (c.size() > 1) {
                    builder.append(leftParenthesis);
                }
                boolean firstOr = true;
                for (Concept concept : c.asCollection()) {
                    if (firstOr) {
                        firstOr = false;
                    } else {
                        builder.append(or);
                    }
                    builder.append(nodeNamer.getLabel(concept));
                }
                if (c.size() > 1) {
                    builder.append(rightParenthesis);
                }
            }
            if (conjunction.getConjunction().size() > 1) {
                builder.append(rightParenthesis);
            }
        }
        return builder.toString();
    }

    @Override
    public String formatSingle(Selection selection) {
        // If findSingle finds no concept, null is passed to getLabel.
        return nodeNamer.getLabel(findSingle(selection.conjunction()));
    }

    /**
     * Attempts to find a single node that describes the given
     * selection.
     *
     * @param query the selection that may correspond to a single node
     * @return the node of the last single-node clause before the first clause
     * with another number of nodes, null if there is none
     */
    private Concept findSingle(Conjunction query) {
        // Example: clauses {A},{B},{C,D} return B, while clauses {A,B}, or no clauses at all,
        // return null.
        Concept node = null;
        for (AtomCollection clause : query.getConjunction().clauses()) {
            final Collection<Concept> disjunction = clause.asCollection();
            if (disjunction.size() != 1) {
                break;
            }
            node = disjunction.iterator().next();
        }
        return node;
    }
}
