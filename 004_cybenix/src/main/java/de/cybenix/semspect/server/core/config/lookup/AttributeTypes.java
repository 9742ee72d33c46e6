package de.cybenix.semspect.server.core.config.lookup;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Attribute;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * This class contains the dossier attribute types retrieved from the attribute configuration.
 */
public class AttributeTypes {

    /**
     * Keyed by the resolved DossierProperty, not by the id string from the configuration.
     */
    private final Map<DossierProperty, Attribute> attributesById;


    public AttributeTypes(Map<DossierProperty, Attribute> attributesById) {
        this.attributesById = attributesById;
    }


    /**
     * Attributes whose id the store does not know are logged in one warning, sorted by id, and
     * then dropped. The rest are resolved by name. If two attributes resolve to the same property,
     * the later one replaces the earlier one in the map.
     */
    public static AttributeTypes ofAttributes(List<Attribute> attributes, DossierPropertyStore dossierStore) {
        Map<DossierProperty, Attribute> attr = CollectionUtils.newMap();
        List<Attribute> unknown = attributes.stream().filter(a -> !dossierStore.containsName(a.getId())).toList();
        if (!unknown.isEmpty()) Logger.warn(
                "Unknown attribute id(s) in dossier configuration file '{}'. Unknown id(s): '{}'.",
                CoreSettings.dossierConfigFilePath,
                unknown.stream().map(Attribute::getId).sorted().collect(Collectors.joining("', '"))
        );
        attributes.stream()
                .filter(a -> !unknown.contains(a))
                .forEach(a -> attr.put(dossierStore.requireByName(a.getId()), a));
        return new AttributeTypes(attr);
    }


    /**
     * This method returns the attribute type associated with a {@code DossierProperty}.
     *
     * @param prop The property to look up
     * @return {@code Optional} containing the associated {@code DossierValueType} if available, otherwise an empty {@code Optional}.
     */
    public Optional<DossierValueType> getAttributeType(DossierProperty prop) {
        // Empty when no configured attribute maps to this property.
        return Optional.ofNullable(attributesById.get(prop)).map(Attribute::getType);
    }

}
