/*
 * Holds static settings for the Neo4j application: a shared prefix, system property keys and the
 * prefix key list. It also holds mapping functions from a DataModel to a DatabaseModel and to a
 * category classifier, and regex lists for picking name and description attributes.
 */
package de.cybenix.semspect.server.neo4japp;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.core.data.prefix.DatabaseModel;
import de.cybenix.semspect.server.core.data.prefix.PrefixKey;
import de.cybenix.semspect.server.core.data.prefix.PrimaryPrefixKey;
import de.cybenix.semspect.server.core.data.prefix.SecondaryPrefixKey;
import de.cybenix.semspect.server.core.model.DataModel;
import de.cybenix.semspect.server.neo4japp.db.CategoryClassifier;
import de.cybenix.semspect.server.neo4japp.db.LabelCategoryClassifier;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class Neo4jAppConfig {

    public final static String SEMSPECT_PREFIX = "_SemSpect";

    public final static String NEO4J_DATABASE = "neo4j";
    public final static String FRONTEND_DIRECTORY_PROPERTY = "de.cybenix.semspect.server.frontend.directory";


    private static final PrefixKey<String> primaryPrefixKey = PrimaryPrefixKey.of(SEMSPECT_PREFIX);
    private static final PrefixKey<String> secondaryPrefixKey = SecondaryPrefixKey.of(SEMSPECT_PREFIX);
    /**
     * Both keys are built from the same prefix, and the list is read-only.
     */
    public final static List<PrefixKey<String>> PREFIXES = Collections.unmodifiableList(Arrays.asList(primaryPrefixKey, secondaryPrefixKey));

    public final static Function<DataModel, DatabaseModel> distributionMapper = m ->
            DatabaseModel.of(m, SEMSPECT_PREFIX);

    /**
     * Builds a fresh DatabaseModel on each call by reusing distributionMapper, so both mappers
     * stay tied to one prefix.
     */
    public final static Function<DataModel, CategoryClassifier> contextMapper = m ->
            LabelCategoryClassifier.create(distributionMapper.apply(m), PREFIXES
            );

    public final static String HIDE_EMPTY_ENTITIES_PROPERTY = "de.cybenix.semspect.server.hideemptyentities";
    /**
     * Read once when the class loads. Only the exact string "true" enables it, so an unset
     * property or "TRUE" gives false.
     */
    public final static boolean HIDE_EMPTY_ENTITIES = "true".equals(System.getProperty(HIDE_EMPTY_ENTITIES_PROPERTY));

    /**
     * Listed from exact match to substring match, all case-insensitive, and ending with the shared
     * default pattern.
     */
    public static final List<String> NAME_ATTRIBUTE_REGEXES = List.of("(?i)name", "(?i)title", "(?i).*name.*", "(?i).*title.*",
            ServerPaths.DEFAULT_ATTRIBUTE_REGEX);

    public static final List<String> DESCRIPTION_ATTRIBUTE_REGEXES = List.of("(?i).*description.*", "(?i).*comment.*",
            ServerPaths.DEFAULT_ATTRIBUTE_REGEX,
            ServerPaths.DEFAULT_DESCRIPTION_REGEX
    );
}
