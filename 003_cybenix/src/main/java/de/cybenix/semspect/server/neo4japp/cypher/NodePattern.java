/*
 * A node in a match pattern, made of a variable and an ordered set of labels. toCypher gives the
 * full pattern with labels. render gives only the variable, for use inside expressions.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.exception.InvalidStateException;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class NodePattern implements VariableBearing, Expression {

    final String variable;
    /**
     * LinkedHashSet keeps label order and drops duplicates, because SymbolicName compares by its
     * raw name.
     */
    final LinkedHashSet<SymbolicName> labels = new LinkedHashSet<>();

    NodePattern(String variable) {
        this.variable = variable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final NodePattern that = (NodePattern) o;
        // Equality and hash ignore labels, so patterns with the same variable are equal even if
        // their labels differ; PatternPath relies on this when it chains relationships.
        return Objects.equals(variable, that.variable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(variable);
    }

    @Override
    public String toCypher(QueryParams config) {
        if (labels.isEmpty()) {
            return "(" + variable + ")";
        }
        // Example: variable n with labels A and B renders "(n:`A`:`B`)"; with no labels it renders
        // "(n)".
        var labelPart = labels.stream()
                .map(SymbolicName::quoted)
                .collect(Collectors.joining(":"));

        return "(" + variable + ":" + labelPart + ")";
    }

    @Override
    public String toString() {
        return toCypher(QueryParams.defaults());
    }

    public void addLabel(String label) {
        labels.add(new SymbolicName(label));
    }

    public void addLabels(Collection<String> labels) {
        labels.forEach(this::addLabel);
    }

    @Override
    public String render(QueryParams config) {
        return variable;
    }


    @Override
    public Optional<String> findVariable() {
        // Optional.of throws NullPointerException for a null variable, so this never returns an
        // empty Optional.
        return Optional.of(variable);
    }

    public String requireVariable() {
        return findVariable().orElseThrow(() -> new InvalidStateException("No variable name set"));
    }


    /**
     * Returns the live set, so labels added through it appear in later renders.
     */
    public LinkedHashSet<SymbolicName> getLabels() {
        return labels;
    }

    /**
     * Wraps the variable in a QuotedName, which renders it in backticks.
     */
    public QuotedName asName() {
        return new QuotedName(
                findVariable().orElseThrow(() -> new InvalidStateException("node must contain variable name")));
    }
}
