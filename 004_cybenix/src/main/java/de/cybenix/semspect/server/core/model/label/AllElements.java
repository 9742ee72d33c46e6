/*
 * Stateless singleton label source; since the constructor is private, INSTANCE is the only
 * instance and identity equality is enough.
 */
package de.cybenix.semspect.server.core.model.label;

/**
 * Labels stored per language.
 */
public final class AllElements implements Element2 {

    public static final AllElements INSTANCE = new AllElements();

    private AllElements() {}

    @Override
    public <R> R accept(ElementVisitor<R> visitor) {
        // Passes this as AllElements, so the visitor's AllElements overload runs.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "AllElements";
    }
}
