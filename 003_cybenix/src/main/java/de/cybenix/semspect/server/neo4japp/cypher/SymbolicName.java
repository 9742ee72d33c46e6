package de.cybenix.semspect.server.neo4japp.cypher;

import java.util.Objects;

/**
 * A name rendered in backticks, with embedded backticks doubled. Example: a`b gives `a``b`.
 * Equality and hash use the raw name, which lets NodePattern's label set drop duplicate labels.
 */
public class SymbolicName implements CypherElement {

    private final String name;

    public SymbolicName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String quoted() {
        return "`" + escape(name) + "`";
    }

    static String escape(String s) {
        // A backtick has no special meaning in a regular expression, so replaceAll replaces every
        // backtick literally.
        return s.replaceAll("`", "``");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SymbolicName that = (SymbolicName) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return quoted();
    }
}
