package de.cybenix.semspect.server.core.model.label;

/**
 * Where the labels of an object come from: values stored per language ({@link AllElements}),
 * one value set for every language ({@link NoElement}) or a message key of the translations
 * ({@link NamedQuery}).
 */
public interface Element2 {

    <R> R accept(ElementVisitor<R> visitor);
}
