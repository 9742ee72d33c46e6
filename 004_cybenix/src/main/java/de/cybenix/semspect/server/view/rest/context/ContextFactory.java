/*
 * Builds the per-request session parameter set from REST inputs by turning language strings into
 * keywords and the optional session id and datastore strings into identifiers.
 */
package de.cybenix.semspect.server.view.rest.context;

import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.KeywordFactory;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.utils.memo.Memoize;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class ContextFactory {

    /**
     * Each value goes under its own SessionParameters key. putMapped receives the nullable session
     * id or datastore together with a mapping function, so putMapped decides how null is handled.
     * The category config is wrapped in a memoized supplier that just returns the given dto. Data
     * languages keep their order: ["en","de"] becomes two keywords in that order.
     */
    public static SessionParameters create(String language, List<String> dataLanguages, @Nullable String sessionId,
                                           DataVersionId frontendDataVersion, CategoryConfigDTO dto, @Nullable String datastore) {
        return SessionParameters.create()
            .put(SessionParameters.LANGUAGE, KeywordFactory.create(language))
            .put(SessionParameters.DATA_LANGUAGES, dataLanguages.stream().map(KeywordFactory::create).collect(Collectors.toList()))
            .putMapped(SessionParameters.SESSION_ID, sessionId, ModelFactory::sessionIdentifierOf)
            .put(SessionParameters.FRONTEND_DATA_VERSION, frontendDataVersion)
            .put(SessionParameters.CATEGORY_CONFIG, Memoize.lazy(() -> dto))
            .putMapped(SessionParameters.DATASTORE, datastore, ModelFactory::scopeIdentifierOf);
    }
}
