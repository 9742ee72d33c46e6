/*
 * Maps Neo4j value types and other definition elements to one of the dossier value types STRING,
 * NUMBER or DATETIME, for single items and for whole collections. create builds a TypeMapper from
 * mappings that each pair a membership test with a fixed result; an element matches a mapping if
 * it is in the mapping's set or is an array whose element type is. resolveItem asks the mapper and
 * lets a forced type override the result, and resolveCollection resolves each distinct element
 * through resolveItem and merges the results into one type, falling back to STRING when they
 * disagree.
 */
package de.cybenix.semspect.server.neo4japp.model.valuetype;

import static de.cybenix.semspect.server.core.model.dossier.DossierValueType.DATETIME;
import static de.cybenix.semspect.server.core.model.dossier.DossierValueType.NUMBER;
import static de.cybenix.semspect.server.core.model.dossier.DossierValueType.STRING;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.BOOLEAN;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.BYTE;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.CHAR;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.DOUBLE;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.FLOAT;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.INT;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.LOCAL_DATE_TIME;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.LOCAL_TIME;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.LONG;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.OFFSET_TIME;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.POINT;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.SHORT;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.TEMPORAL_AMOUNT;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.VECTOR_FLOAT32;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.VECTOR_FLOAT64;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.VECTOR_INTEGER16;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.VECTOR_INTEGER32;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.VECTOR_INTEGER64;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.VECTOR_INTEGER8;
import static de.cybenix.semspect.server.neo4japp.model.NeoValueType.ZONED_DATE_TIME;

import de.cybenix.semspect.server.core.b.EmptyCollectionException;
import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionElement;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierCollection;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierItem;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierTypeResolver;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueTypeExtractor;
import de.cybenix.semspect.server.neo4japp.model.NeoValueType;
import de.cybenix.utils.common.CollectionUtil;
import de.cybenix.utils.common.mapping.TypeMapper;
import de.cybenix.utils.common.mapping.TypeMapping;
import de.cybenix.utils.common.mapping.TypeMappingBuilder;
import de.cybenix.utils.common.mapping.TypeMappings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DossierValueTypeResolver implements DossierTypeResolver {

    /**
     * Returns an empty Optional when no mapping matches; resolveItem turns that into
     * UnsupportedQueryException.
     */
    private final TypeMapper<DefinitionElement, DossierValueType> typeMappings;

    /**
     * Package-private; outside code obtains instances through create.
     */
    DossierValueTypeResolver(TypeMapper<DefinitionElement, DossierValueType> typeMappings) {
        this.typeMappings = typeMappings;
    }

    /**
     * Arrays need no entries of their own: ARR_INT is in no set, but its element INT is in the
     * number set, so it maps to NUMBER. Vector types are listed under STRING by name because they
     * are not arrays. DefinitionElement.DEFAULT maps to STRING as the fallback.
     */
    public static DossierTypeResolver create() {
        return new DossierValueTypeResolver(new TypeMappingBuilder<DefinitionElement, DossierValueType>()
                // fallback
                .add(valueTypeMapping(STRING, DefinitionElement.DEFAULT))
                // only string
                .add(valueTypeMapping(STRING,
                        NeoValueType.STRING,
                        BOOLEAN,
                        CHAR,
                        POINT,
                        OFFSET_TIME,
                        TEMPORAL_AMOUNT,
                        LOCAL_TIME,
                        VECTOR_FLOAT32,
                        VECTOR_FLOAT64,
                        VECTOR_INTEGER8,
                        VECTOR_INTEGER16,
                        VECTOR_INTEGER32,
                        VECTOR_INTEGER64))
                // only dates
                .add(valueTypeMapping(DATETIME, NeoValueType.LOCAL_DATE, LOCAL_DATE_TIME, ZONED_DATE_TIME))
                // only numbers
                .add(valueTypeMapping(NUMBER, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE))
                .build());
    }

    @Override
    public DossierItem<DefinitionElement> resolveItem(DefinitionElement element, @Nullable DossierValueType forceValueType) {
        // The lookup runs before the forced type is checked, so an element the mapper cannot map
        // throws even when a forced type is given.
        final DossierValueType type = this.typeMappings.map(element).orElseThrow(UnsupportedQueryException::new);
        if (forceValueType != null) {
            // a forced value type takes precedence over the mapped one
            return new DossierItem<>(forceValueType, element);
        }
        return new DossierItem<>(type, element);
    }

    @Override
    public DossierCollection resolveCollection(Collection<DefinitionElement> collection, DossierValueType forceValueType) {
        // An empty collection has no type to derive, so it is rejected up front.
        if (collection.isEmpty()) {
            throw new EmptyCollectionException();
        }
        // Duplicates are removed so the distinct count below counts different elements, not
        // repeats.
        final Set<DefinitionElement> distinct = CollectionUtil.toSet(collection);
        final Set<DossierValueType> types = distinct.stream()
                .map(element -> resolveItem(element, forceValueType))
                .map(ValueTypeExtractor::getValueType)
                .collect(Collectors.toSet());

        // mixed value types, and several distinct date types, fall back to string
        DossierValueType type = (types.size() == 1)
                ? types.iterator().next()
                : STRING;
        // Several distinct date types all map to DATETIME and pass the size check, so they are
        // caught here: {LOCAL_DATE, ZONED_DATE_TIME} gives types {DATETIME} but two distinct
        // elements, so the result is STRING. The same happens when DATETIME was forced for more
        // than one element.
        if (type == DATETIME && distinct.size() > 1) {
            type = STRING;
        }
        // The elements are copied into a new set, so duplicates are dropped here too.
        return new DossierCollection(type, new HashSet<>(collection));
    }

    /**
     * The result ignores the element and always returns the given type; only the membership test,
     * with its array rule, decides whether the mapping applies.
     */
    private static TypeMapping<DefinitionElement, DossierValueType> valueTypeMapping(DossierValueType type, DefinitionElement... valueTypes) {
        final Set<DefinitionElement> elementSet = CollectionUtil.toSet(valueTypes);
        return TypeMappings.of(element -> containsOrElementOf(elementSet, element), element -> type);
    }

    /**
     * For ARR_DOUBLE and the number set: there is no direct match, but it is a NeoValueType and an
     * array and its element DOUBLE is in the set, so it matches. Elements that are not
     * NeoValueType can only match directly.
     */
    private static boolean containsOrElementOf(Set<DefinitionElement> neoValueTypes, DefinitionElement definitionElement) {
        // direct match
        if (neoValueTypes.contains(definitionElement)) {
            return true;
        }
        // an array matches by its element type
        if (definitionElement.isOfType(NeoValueType.class)) {
            final NeoValueType neoVT = definitionElement.asType(NeoValueType.class);
            return neoVT.isArray() &&
                    neoValueTypes.contains(
                        neoVT.getElementType().orElseThrow(UnsupportedQueryException::new));
        }
        return false;
    }
}
