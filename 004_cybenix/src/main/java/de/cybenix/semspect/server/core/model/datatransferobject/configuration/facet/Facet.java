/*
 * One facet: a name, its list of string values and a Type. A new Facet starts as SIMPLE with an
 * empty, mutable value list, and it has no equals of its own, so facets compare by identity.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.ArrayList;
import java.util.List;

public class Facet implements SerializedConfiguration {
    private String name;
    private List<String> values = new ArrayList<>();
    private Type type = Type.SIMPLE;

    public String getName() {
        return name;
    }

    /**
     * A JSON null for the name is stored as an empty string rather than null.
     */
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public Facet setName(String name) {
        this.name = name;
        return this;
    }

    public List<String> getValues() {
        return values;
    }

    public Facet setValues(List<String> values) {
        this.values = values;
        return this;
    }

    public Type getType() {
        return type;
    }

    public Facet setType(Type type) {
        this.type = type;
        return this;
    }
}
