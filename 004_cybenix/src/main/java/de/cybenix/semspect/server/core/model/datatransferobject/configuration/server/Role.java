/*
 * A FeatureSettings entry for one named role; a JSON null role name fails deserialization.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

public class Role extends FeatureSettings {
    private String role;

    public String getRole() {
        return role;
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public Role setRole(String role) {
        this.role = role;
        return this;
    }
}
