/*
 * Copies a labeled entity into an object transfer object, resolving its label through the key
 * mapper and listing its categories after expansion through the category index.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledEntity;
import de.cybenix.semspect.server.core.model.datatransferobject.SemspectObjectDTO;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;

import java.util.HashSet;
import java.util.stream.Collectors;

public class ObjectDtoMapper implements StreamMapper<LabeledEntity, SemspectObjectDTO>
{
    private final CategoryIndex categoryCache;
    private final KeyMapper labelResolver;

    ObjectDtoMapper(CategoryIndex categoryCache, KeyMapper labelResolver)
    {
        this.categoryCache = categoryCache;
        this.labelResolver = labelResolver;
    }

    public SemspectObjectDTO toDto(LabeledEntity entity)
    {
        SemspectObjectDTO dto = new SemspectObjectDTO();
        // The identifier is stored both as is and as its string database id, and a missing image
        // becomes null. Categories are copied into a HashSet before expansion, and the resulting
        // identifier strings are sorted lexicographically, for example b, a10, a2 become a10, a2,
        // b.
        dto.setId(entity.getIdentifier())
                .setDatabaseId(entity.getIdentifier().asString())
                .setLabel(entity.formatWith(labelResolver))
                .setDescription(entity.getDescriptionOrEmpty())
                .setImageUrl(entity.getImageUrl().orElse(null))
                .setCategoryIds(categoryCache.expandCategories(new HashSet<>(entity.getCategories())).stream()
                        .map(Concept::getIdentifier)
                        .map(Identifier::asString)
                        .sorted()
                        .collect(Collectors.toList()));
        return dto;
    }

    @Override
    public SemspectObjectDTO apply(LabeledEntity entity)
    {
        return toDto(entity);
    }

}
