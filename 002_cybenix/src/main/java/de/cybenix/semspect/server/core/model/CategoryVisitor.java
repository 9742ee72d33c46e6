/*
 * Visitor with one method per category kind: plain, extended and root.
 */
package de.cybenix.semspect.server.core.model;

public interface CategoryVisitor<T> {
	T visitCategory( Category category);

	T visitExtendedCategory( ExtendedCategory category);

	T visitRootCategory( RootCategory rootCategory);
}
