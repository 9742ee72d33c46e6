/*
 * Maps dossier properties to their configured attributes so that a property's value type can be
 * looked up. fromAttributes resolves each attribute id through the dossier builder, logs the ids
 * it cannot resolve and leaves them out of the map. findType then reads the type back from the
 * map.
 */
package de.cybenix.semspect.server.core.service.configuration;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Attribute;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class DossierAttributeIndex {

    private final Map<DossierProperty, Attribute> attributesById;

    public DossierAttributeIndex(Map<DossierProperty, Attribute> attributesById) {
        this.attributesById = attributesById;
    }

    public static DossierAttributeIndex fromAttributes(List<Attribute> attributes, ConnectionDossierBuilder loader) {
        Map<DossierProperty, Attribute> attributesById = CollectionUtils.newMap();

        // Unknown ids are collected before the map is built, so all of them are reported in one
        // warning. The ids are sorted and quoted; for example, ids z and a give "Unknown id(s):
        // 'a', 'z'."
        List<Attribute> unknown = attributes.stream()
                .filter(a -> !loader.isKnown(a.getId()))
                .collect(Collectors.toList());
        if (!unknown.isEmpty()) {
            Logger.warn(
                    "Unknown attribute id(s) in dossier configuration file '{}'. Unknown id(s): '{}'.",
                    CoreSettings.dossierConfigFilePath,
                    unknown.stream().map(Attribute::getId).sorted().collect(Collectors.joining("', '")));
        }

        // Attributes whose ids resolve to the same property overwrite each other, so the last one
        // in list order is kept.
        attributes.stream()
                .filter(a -> !unknown.contains(a))
                .forEach(a -> attributesById.put((DossierProperty) loader.propertyOf(a.getId()), a));

        return new DossierAttributeIndex(attributesById);
    }

    /**
     * Empty both for a property with no configured attribute and for an attribute whose type is
     * null.
     */
    public Optional<DossierValueType> findType(DossierProperty property) {
        return Optional
                .ofNullable(attributesById.get(property))
                .map(Attribute::getType);
    }
}
