/*
 * Lists the request routes the server knows, each flagged as async or not. Each constant is its
 * own attribute value under the single name "RouteName". The same name is used as the route key in
 * ContextParameters, so a Route can stand for the route attribute of a request.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.utils.transaction.Attribute2;

public enum Route implements Attribute2 {
    INIT(false),
    GET_CATEGORIES(false),
    START_WITH_CATEGORY(true),
    GET_INFO(false),
    GET_BACKEND_VERSION(false),
    EXPAND_NODE(true),
    UPDATE_NODE(true),
    DELETE_USER_DATA(false),
    RELOAD(false),
    RELOAD_CONFIG(false),
    GET_CUSTOM_CATEGORIES(false),
    SAVE_CUSTOM_CATEGORY(true),
    DELETE_CUSTOM_CATEGORY(false),
    UPDATE_CUSTOM_CATEGORY(true),
    GET_CONNECTION_DETAILS_CSV(true),
    GET_SAVED_EXPLORATIONS(false),
    UPDATE_SAVED_EXPLORATION(false),
    DELETE_SAVED_EXPLORATION(false),
    GET_SAVED_EXPLORATIONS_FOLDERS(false),
    CREATE_SAVED_EXPLORATIONS_FOLDER(false),
    UPDATE_SAVED_EXPLORATIONS_FOLDER(false),
    DELETE_SAVED_EXPLORATIONS_FOLDER(false),
    GET_OBJECT_DOSSIER(true),
    GET_OBJECT_EXPANSION_OPTIONS(true),
    EXPAND_OBJECT(true),
    GET_LICENSE(false),
    REBUILD_NODE(false),
    GET_CONNECTION_DETAILS(true),
    SAVE_SAVED_EXPLORATION(false),
    GET_NODE_DETAILS(true),
    GET_NODE_DETAILS_QUERY(false),
    GET_CONNECTION_DETAILS_QUERY(false),
    GET_NODE_DETAILS_CSV(true),
    GET_QUERY(false),
    OPEN_SESSION(false),
    CLOSE_SESSION(false),
    UNKNOWN(false),
    REFRESH_SESSION(false),
    GET_CATEGORY_EXPANSION_OPTIONS(true),
    GET_CATEGORY_HISTOGRAM(true),
    GET_CATEGORY_OBJECT_COUNT(true),
    GET_EXPANSION_OPTIONS(true),
    GET_HISTOGRAMS(true),
    GET_OBJECT_COUNT(true),
    GET_DESCRIPTION(true),
    GET_DATABASES(false),
    GET_DATABASE(false),
    PUT_DATABASES_CONTENT(false),
    CREATE_DATABASE(false),
    DELETE_DATABASE(false);

    public static final String ROUTE_NAME_KEY = "RouteName";
    /**
     * Fixed per constant by its declaration; for example, EXPAND_NODE is true and INIT is false.
     */
    private final boolean async;

    Route(boolean async) {
        this.async = async;
    }


    /**
     * Every constant reports the same name; constants differ only by their value.
     */
    @Override
    public String getName() {
        return ROUTE_NAME_KEY;
    }

    public Route asRoute() {
        return this;
    }

    /**
     * Class.cast throws ClassCastException unless the type is Route or one of its supertypes.
     */
    @Override
    public <T> T getValueAs(Class<T> type) {
        return type.cast(asRoute());
    }

    public boolean isAsync() {
        return async;
    }

    @Override
    public Object getValue() {
        return this.asRoute();
    }
}
