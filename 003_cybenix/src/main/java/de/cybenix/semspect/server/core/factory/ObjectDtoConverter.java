/*
 * Maps a LabeledObject to a SemspectObjectDTO. The DTO holds the object's identifier, a label
 * rendered with the StringMapper, getLabelOrEmpty as the description, and the ids of the
 * categories resolved from the object's properties.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.util.category.CategoryResolver;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.registry.StringMapper;

import java.util.HashSet;
import java.util.stream.Collectors;

public class ObjectDtoConverter implements DtoConverter {
    private final CategoryResolver categoryResolver;
    private final StringMapper labelProvider;

    ObjectDtoConverter(CategoryResolver resolver, StringMapper labelProvider) {
        this.categoryResolver = resolver;
        this.labelProvider = labelProvider;
    }

    public SemspectObjectDTO toDto(LabeledObject labeled) {
        final SemspectObjectDTO dto = new SemspectObjectDTO();
        // The id is stored both as an Identifier and as a string. Properties are copied into a
        // HashSet, which drops duplicates before resolving. Category ids are sorted as strings, so
        // "10" comes before "9".
        dto
                .setId(labeled.getId())
                .setDatabaseId(labeled.getId().asString())
                .setLabel(labeled.render(labelProvider))
                .setDescription(labeled.getLabelOrEmpty())
                .setCategoryIds(categoryResolver.resolve(new HashSet<>(labeled.getProperties())).stream()
                        .map(Category2::getId)
                        .map(Identifier::asString)
                        .sorted()
                        .collect(Collectors.toList()));
        return dto;
    }

    @Override
    public Object apply(Object o) {
        return toDto((LabeledObject) o);
    }
}
