/*
 * Category subtype for root categories.
 */
package de.cybenix.semspect.server.core.model;

public interface RootCategory extends Category {
}
