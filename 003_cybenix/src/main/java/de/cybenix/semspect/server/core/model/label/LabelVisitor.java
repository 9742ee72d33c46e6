package de.cybenix.semspect.server.core.model.label;

/**
 * Dispatches on the kind of a label: one given by a formatter (ResourceLabel), a single
 * language-independent value (SingleLabel), a message key resolved at read time (LiteralLabel), a
 * set stored per scope (StringSetLabel), or any other Label2.
 */
public interface LabelVisitor<T> {

    T visit(ResourceLabel label);

    T visit(SingleLabel label);

    T visit(LiteralLabel label);

    T visit(StringSetLabel label);

    T visit(Label2 label);
}
