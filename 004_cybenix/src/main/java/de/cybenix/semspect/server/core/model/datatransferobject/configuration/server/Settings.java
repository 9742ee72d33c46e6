/*
 * The settings block of the server configuration: global feature settings inherited from
 * FeatureSettings plus lists of Role and User entries, each starting empty; JSON nulls for either
 * list are skipped.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.List;

public class Settings extends FeatureSettings implements DataTransferObject {
    private List<Role> roles = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    /**
     * Turns the semspect flag on by default here, unlike Role and User, where it stays absent
     * until set.
     */
    public Settings() {
        this.setSemspect(true);
    }

    public List<Role> getRoles() {
        return roles;
    }

    @JsonSetter(nulls = Nulls.SKIP)
    public Settings setRoles(List<Role> roles) {
        this.roles = roles;
        return this;
    }

    public List<User> getUsers() {
        return users;
    }

    @JsonSetter(nulls = Nulls.SKIP)
    public Settings setUsers(List<User> users) {
        this.users = users;
        return this;
    }
}
