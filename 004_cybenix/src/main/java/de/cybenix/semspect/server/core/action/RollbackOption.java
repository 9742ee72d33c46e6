/*
 * Three rollback choices; no behaviour is attached to them in this file.
 */
package de.cybenix.semspect.server.core.action;

public enum RollbackOption
{
    CREATE_NEW_ID,
    CREATE_NEW_DATABASE_ID,
    DO_NOT_ROLLBACK_ON_FAILURE
}
