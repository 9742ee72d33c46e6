/*
 * A FeatureSettings entry for one named user; a JSON null user name fails deserialization.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

public class User extends FeatureSettings {
    private String user;

    public String getUser() {
        return user;
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public User setUser(String user) {
        this.user = user;
        return this;
    }
}
