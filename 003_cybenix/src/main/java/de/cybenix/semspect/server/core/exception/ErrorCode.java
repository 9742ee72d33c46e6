/*
 * Maps each failure kind to a numeric status and a string key. SemspectException stores one
 * constant and exposes both values through getStatusCode and getErrorKey. Several constants share
 * a status (eleven use 403, five use 500, five use 423), so only the key tells them apart.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("SpellCheckingInspection")
public enum ErrorCode {
    BACKEND_NOT_OUT_OF_SYNC(200),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    NOT_FOUND(404),
    DATA_OUT_OF_SYNC(399),
    FEATURE_LIMIT_EXCEEDED(403),
    FEATURE_NOT_ALLOWED(403),
    FEATURE_DISABLED_THROUGH_CONFIGURATION(403),
    SEMSPECT_DISABLED_THROUGH_CONFIGURATION(403),
    LICENSE_EXPIRED(403),
    LICENSE_INVALID(403),
    LICENSE_INVALID_FOR_THIS_VERSION(403),
    INSUFFICIENT_PRIVILEGES_FOR_CUSTOM_CATEGORIES(403),
    CUSTOM_CATEGORY_ALREADY_DEFINED(409),
    CUSTOM_CATEGORY_CANT_BE_BASED_ON_IN_NO_CATEGORY(400),
    CONFLICT(409),
    NAME_NOT_ALLOWED(409),
    CUSTOM_CATEGORY_DEFINITION_EQUAL_TO_ANOTHER_CATEGORY(409),
    RESOURCE_GONE(410),
    FOLDER_NOT_EMPTY(423),
    NO_PATH_TO_ROOT_FOLDER(423),
    PATH_LOCKED(423),
    CYCLIC_CUSTOM_CATEGORY_DEFINITION(423),
    BACKEND_NOT_INITIALIZED(500),
    INTERNAL_SERVER_ERROR(500),
    CONFIGURATION_ERROR(500),
    DATA_ACCESS_FAILED(500),
    INVALID_JSON(500),
    NOT_IMPLEMENTED(501),
    SESSION_MAX_EXCEEDED(403),
    SESSION_STICKY_ALREADY_IN_USE(403),
    SESSION_MAX_LIFETIME_EXCEEDED(403),
    SESSION_REQUIRED(400),
    SESSION_NOT_ALLOWED(400),
    TREE_STATE_INVALID(400),
    DATABASE_OPERATION_IN_PROGRESS(423);

    /**
     * Lower-case form of the constant's name.
     *
     * @see de.cybenix.semspect.server.core.exception.SemspectException#getErrorKey()
     */
    public final String key;
    /**
     * Set from the constructor argument. For example, NAME_NOT_ALLOWED gives 409, the same number
     * as CONFLICT.
     */
    public final int statusCode;

    ErrorCode(int statusCode) {
        this.statusCode = statusCode;
        // Derived once per constant, so SESSION_REQUIRED yields session_required and renaming a
        // constant changes its key; toLowerCase() here follows the default locale.
        key = name().toLowerCase();
    }
}
