/*
 * Visitor with one callback each for Category2, Key and CategoryBuilder, all returning T.
 */
package de.cybenix.semspect.server.core.model;

public interface ObjectVisitor<T>
{
    T visitCategory(Category2 category);

    T visitElement(Key element);

    T visitPlaceholder(CategoryBuilder placeholder);
}
