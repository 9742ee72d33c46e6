package de.cybenix.semspect.server.core.access;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.error.ForeignKeyException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.support.naming.NameScheme;
import de.cybenix.utils.transaction.TransactionStarter;
import de.cybenix.utils.transaction.ValueTransaction;

/**
 * Implementations of this interface should provide means to access and manipulate
 * items.
 */
public interface ModelAccess<O> extends Module, TransactionStarter<ValueTransaction<O>> {

    /**
     * Resolves an item using the given category definition.
     */
    Identifier resolve(CategoryDefinition categoryDefinition);

    long getRevision(CategoryDefinition definition);

    void link(Identifier source,  Identifier target);

    void clearCache();

    void remove(Identifier identifier);

    /**
     * A helper that provides a semantic utility method for checking invariants issues.
     */
    public static void requireExists(Identifier reference, NameScheme<?> dataAccess) {
        // Throws ForeignKeyException when the name scheme does not know the reference and returns
        // quietly otherwise, so callers can use it as a guard before linking or storing anything
        // that points to it.
        if (!dataAccess.matches(reference)) {
            throw new ForeignKeyException(reference);
        }
    }

    void refresh();
}
