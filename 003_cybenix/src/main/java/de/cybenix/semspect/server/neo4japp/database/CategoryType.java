/*
 * The four kinds of category a label can be classified as.
 */
package de.cybenix.semspect.server.neo4japp.database;

public enum  CategoryType {
	USER_CUSTOM_CATEGORY,
	OTHER_USERS_CUSTOM_CATEGORY,
	NORMAL_CATEGORY,
	LEGACY_CUSTOM_CATEGORY
}
