package de.cybenix.semspect.server.core.model;

/**
 * The empty text; Text.EMPTY is its one instance.
 */
class EmptyText implements Text {

    EmptyText() {
    }

    @Override
    public String asString() {
        return "";
    }

    @Override
    public String toString() {
        return asString();
    }
}
