/*
 * Shared base for Settings, Role and User: an optional semspect flag and a map from feature names
 * to on/off values. The flag stays an empty Optional unless set, and an explicit JSON null for
 * either field is skipped, so the map keeps its empty default.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class FeatureSettings implements DataTransferObject {
    private Boolean semspect;
    private Map<String, Boolean> features = new HashMap<>();

    public Optional<Boolean> getSemspect() {
        return Optional.ofNullable(semspect);
    }

    @JsonSetter(nulls = Nulls.SKIP)
    public FeatureSettings setSemspect(Boolean semspect) {
        this.semspect = semspect;
        return this;
    }

    public Map<String, Boolean> getFeatures() {
        return features;
    }

    @JsonSetter(nulls = Nulls.SKIP)
    public FeatureSettings setFeatures(Map<String, Boolean> features) {
        this.features = features;
        return this;
    }
}
