/*
 * Supplies a component, limited by its type bound to Service implementations.
 */
package de.cybenix.semspect.server.core.c;

public interface ComponentProvider<T extends Service> {
	T getComponent();
}
