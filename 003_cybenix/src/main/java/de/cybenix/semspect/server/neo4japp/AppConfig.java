package de.cybenix.semspect.server.neo4japp;

import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.id.AffixIdGenerator;
import de.cybenix.semspect.server.core.id.IdGenerator;
import de.cybenix.semspect.server.core.id.NamedIdGenerator;
import de.cybenix.semspect.server.core.id.TimestampIdGenerator;
import de.cybenix.semspect.server.neo4japp.database.CategoryClassifier;
import de.cybenix.semspect.server.neo4japp.database.PredicateCategoryClassifier;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class AppConfig {

    // Database configuration consts
    /**
     * Label used for the SemSpect marker keys.
     */
    public static final String SEMSPECT_LABEL = "_SemSpect";

    /**
     * Resource name of the bundled frontend archive; ExtractFrontend also shows it as the example
     * output name.
     */
    public static final String FRONTEND_ARCHIVE_NAME = "semspect-frontend.tgz";

    public static final String NEO4J_NAME = "neo4j";

    public static final String FRONTEND_FILE_PROPERTY
            = "de.cybenix.semspect.server.frontend.file";

    public static final String FRONTEND_DIRECTORY_PROPERTY
            = "de.cybenix.semspect.server.frontend.directory";

    /**
     * Both generators derive from SEMSPECT_LABEL, and SEMSPECT_LABEL_KEYS hands them on in this
     * order: suffix first, then timestamp.
     */
    private static final IdGenerator<String> suffixLabelKey =
            AffixIdGenerator.ofSuffix(SEMSPECT_LABEL);

    private static final IdGenerator<String> timestampLabelKey =
            TimestampIdGenerator.of(SEMSPECT_LABEL);

    /**
     * Unmodifiable, so no classifier that receives this shared list can alter it.
     */
    public static final List<IdGenerator<String>> SEMSPECT_LABEL_KEYS =
            Collections.unmodifiableList(Arrays
                    .asList(suffixLabelKey, timestampLabelKey));

    /**
     * A new per-user marker key generator is built on every apply.
     */
    public static final Function<RootScope, NamedIdGenerator> SEMSPECT_KEY_MAPPER =
            (o) -> NamedIdGenerator.of(o, SEMSPECT_LABEL);

    /**
     * Uses the same per-user key as SEMSPECT_KEY_MAPPER plus the shared label keys; Neo4jContext
     * builds the same pairing inline.
     */
    public static final Function<RootScope, CategoryClassifier> CATEGORY_CLASSIFIER_MAPPER =
            o -> PredicateCategoryClassifier
                    .create(SEMSPECT_KEY_MAPPER.apply(o), SEMSPECT_LABEL_KEYS);

    // Configuration switches

    /**
     * System property that switches on hiding of empty entities.
     */
    public static final String HIDE_EMPTY_ENTITIES_PROPERTY = "de.cybenix.semspect.server.hideemptyentities";

    /**
     * Whether empty entities are hidden, read from {@link #HIDE_EMPTY_ENTITIES_PROPERTY}.
     */
    public static final boolean HIDE_EMPTY_ENTITIES =
            "true".equals(System.getProperty(HIDE_EMPTY_ENTITIES_PROPERTY));

    /**
     * Matching attribute names, in this order:
     * <ul>
     *   <li>Exactly name or title
     *   <li>Case insensitive name or title
     *   <li>Case insensitive, anything containing name or title
     *   <li>Anything but the object header
     * </ul>
     */
    public static final List<String> ATTRIBUTE_NAME_REGEXES =
            List.of(
                    "\\Qname\\E", // exact match for name
                    "\\Qtitle\\E", // exact match for title
                    "(?i)\\Qname\\E", // case insensitive name
                    "(?i)\\Qtitle\\E", // case insensitive title
                    "(?i).*name.*", // case insensitive .*name.*
                    "(?i).*title.*", // case insensitive *title*
                    "^(?!" + ModelFactory.OBJECT_HEADER + "$).+" // anything but the object header
            );

    /**
     * Only the object header matches, quoted so any regex characters in it match literally.
     */
    public static final List<String> LABEL_REGEXES =
            List.of("\\Q" + ModelFactory.OBJECT_HEADER.asString() + "\\E");

}
