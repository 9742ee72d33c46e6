/*
 * Identifier that also names the user and the data store scope it belongs to.
 */
package de.cybenix.semspect.server.core.model;

public interface UserScopedId extends Identifier {

    UserIdentifier getUser();

    DataStore getScope();

}
