package de.cybenix.semspect.server.neo4japp.db;

/**
 * The classifier tests user, then other users, then legacy. NORMAL_CATEGORY is the fallback.
 */
public enum CategoryKind {
    /**
     * A custom category of the current user
     */
    USER_CUSTOM_CATEGORY,

    /**
     * A custom category of another user
     */
    OTHER_USERS_CUSTOM_CATEGORY,

    /**
     * A normal category
     */
    NORMAL_CATEGORY,

    /**
     * A legacy label representing a custom category
     */
    LEGACY_CUSTOM_CATEGORY
}
