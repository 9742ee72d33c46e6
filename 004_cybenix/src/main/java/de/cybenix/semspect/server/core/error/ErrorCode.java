package de.cybenix.semspect.server.core.error;

/**
 * Several constants share one HTTP status (for example, every 403 entry), so httpCode alone cannot
 * tell them apart; lowerName can. DATA_OUT_OF_SYNC uses 399 and BACKEND_NOT_OUT_OF_SYNC uses 200,
 * so neither is a standard 4xx or 5xx status.
 */
public enum ErrorCode {

    // 2xx status
    BACKEND_NOT_OUT_OF_SYNC(200),

    // 4xx status
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    REAUTHENTICATE(401),
    /**
     * Requested resource was not found. Depending on the context different
     * messages with more details are provided.
     */
    NOT_FOUND(404),
    /**
     * Data versions of frontend/client and server do not match.
     */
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
	/**
	 * Generic conflict which makes request not processable.
	 */
	CONFLICT(409),
	/**
	 * Provided name is not allowed. Depending on context different restrictions
	 * apply.
	 */
	NAME_NOT_ALLOWED(409),
	CUSTOM_CATEGORY_DEFINITION_EQUAL_TO_ANOTHER_CATEGORY(409),
    RESOURCE_GONE(410),
	/**
	 * The operation to perform requires an empty folder. However the
	 * folder to perform the operation on is not empty (meaning that
	 * it contains at least 1 child).
	 */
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

	// -------------------------------------------------------------
	// Session errors
	// -------------------------------------------------------------
	FORBIDDEN(403),
	SESSION_MAX_EXCEEDED(403),
	SESSION_STICKY_ALREADY_IN_USE(403),
    SESSION_MAX_LIFETIME_EXCEEDED(403),
    SESSION_REQUIRED(400),
    SESSION_NOT_ALLOWED(400),
    TREE_STATE_INVALID(400),
    DATABASE_OPERATION_IN_PROGRESS(423);

	public final String lowerName;
	public final int httpCode;

	private ErrorCode(int httpCode) {
		this.httpCode = httpCode;
		// Derived from the constant name, for example NOT_FOUND becomes "not_found". Renaming a
		// constant therefore changes this string.
		this.lowerName = this.name().toLowerCase();
	}
}
