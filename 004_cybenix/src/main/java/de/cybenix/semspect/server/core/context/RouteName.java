/*
 * Lists the server's request routes, each flagged with whether it requires a session. Each
 * constant is also a TransactionProperty whose name is always ROUTE_NAME_KEY and whose value is
 * the constant itself.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.utils.transaction.TransactionProperty;

public enum RouteName implements TransactionProperty {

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
  GET_FULL_IDENTIFIER(true),
  GET_RENDERED_IDENTIFIER(true),
  GET_DATABASES(false),
  GET_DATABASE(false),
  PUT_DATABASES_CONTENT(false),
  CREATE_DATABASE(false),
  DELETE_DATABASE(false),
  GET_FRONTEND_CONFIG(false),
  ;

  /**
   * Same string as the name of SessionParameters.ROUTE_NAME, so the transaction property key and
   * the session parameter key match.
   */
  public static final String ROUTE_NAME_KEY = "RouteName";

  /**
   * Whether the route requires a session
   */
  private final boolean sessionRequired;

  RouteName(boolean sessionRequired) {
    this.sessionRequired = sessionRequired;
  }

  /**
   * Every constant reports this one name; constants are told apart only by getValue.
   */
  @Override
  public String getName() {
    return ROUTE_NAME_KEY;
  }

  public RouteName asRoute() {
    return this;
  }
  @Override
  public <T> T cast(Class<T> clazz) {
    // Casts the constant to the requested type; a type that is neither RouteName nor one of its
    // supertypes throws ClassCastException.
    return clazz.cast(asRoute());
  }

  /**
   * For example, EXPAND_NODE gives true and GET_INFO gives false.
   */
  public boolean isSessionRequired() {
    return sessionRequired;
  }

  @Override
  public Object getValue() {
    return asRoute();
  }

}
