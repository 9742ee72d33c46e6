/*
 * Stateless singleton label source; the private constructor keeps INSTANCE the only instance, so
 * Object identity decides equality.
 */
package de.cybenix.semspect.server.core.model.label;

/**
 * One label set, whatever the language.
 */
public final class NoElement implements Element2 {

    public static final NoElement INSTANCE = new NoElement();

    private NoElement() {}

    @Override
    public <R> R accept(ElementVisitor<R> visitor) {
        // The static type of this selects the NoElement overload at compile time.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "NoElement";
    }
}
