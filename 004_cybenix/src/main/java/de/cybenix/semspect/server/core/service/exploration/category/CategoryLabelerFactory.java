package de.cybenix.semspect.server.core.service.exploration.category;

import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

/**
 * Creates empty category stores.
 */
public final class CategoryLabelerFactory {

    private CategoryLabelerFactory() {
    }

    /**
     * A new, empty in-memory store whose labels are read with the given keyword.
     */
    public static CategoryLabeler create(LocalizedMessages messages, Keyword keyword, KeyMapper keyMapper) {
        return DefaultCategoryLabeler.create(messages, keyword, keyMapper);
    }
}
