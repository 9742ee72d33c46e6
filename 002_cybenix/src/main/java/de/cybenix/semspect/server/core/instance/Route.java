/*
 * Enumerates the request routes as a NamedValue: every constant reports the shared name RouteName
 * and itself as its value.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.utils.base.common.NamedValue;

public enum Route implements NamedValue {

	INIT,

	GET_CATEGORIES,
	START_WITH_CATEGORY,
	GET_INFO,
	GET_BACKEND_VERSION,

	EXPAND_NODE,
	UPDATE_NODE,


	DELETE_USER_DATA,
	RELOAD,
	RELOAD_CONFIG,

	GET_CUSTOM_CATEGORIES,
	SAVE_CUSTOM_CATEGORY,
	DELETE_CUSTOM_CATEGORY,
	UPDATE_CUSTOM_CATEGORY,

	GET_CONNECTION_DETAILS_CSV,
	GET_SAVED_EXPLORATIONS,
	UPDATE_SAVED_EXPLORATION,
	DELETE_SAVED_EXPLORATION,

	GET_OBJECT_DOSSIER,
	GET_OBJECT_EXPANSION_OPTIONS,
	EXPAND_OBJECT,
	GET_LICENSE,

	REBUILD_NODE,

	GET_CONNECTION_DETAILS,
	SAVE_SAVED_EXPLORATION,
	GET_NODE_DETAILS,
	GET_NODE_DETAILS_QUERY,
	GET_CONNECTION_DETAILS_QUERY,

	GET_NODE_DETAILS_CSV,
	GET_QUERY,
	OPEN_SESSION,
	CLOSE_SESSION,

	UNKNOWN,
	REFRESH_SESSION,

	GET_CATEGORY_EXPANSION_OPTIONS,
	GET_CATEGORY_HISTOGRAM,
	GET_CATEGORY_OBJECT_COUNT,

	GET_EXPANSION_OPTIONS,
	GET_HISTOGRAMS,
	GET_OBJECT_COUNT,
	GET_DESCRIPTION;

	/**
	 * Shared name returned by getName for every constant.
	 */
	public static final String ROUTE_NAME = "RouteName";

	@Override
	public String getName() {
		return ROUTE_NAME;
	}

	public Route toRoute() {
		return this;
	}

	@Override
	public <T> T getValueAs(Class<T> type) {
		return type.cast(toRoute());
	}

	@Override
	public Object getValue() {
		return toRoute();
	}
}
