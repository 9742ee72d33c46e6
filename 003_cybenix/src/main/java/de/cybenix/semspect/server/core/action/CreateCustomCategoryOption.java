/*
 * Flags that steer id creation and rollback when creating custom categories.
 */
package de.cybenix.semspect.server.core.action;

public enum CreateCustomCategoryOption
{
    CREATE_NEW_ID,
    CREATE_NEW_DATABASE_ID,
    DO_NOT_ROLLBACK_ON_FAILURE
}
