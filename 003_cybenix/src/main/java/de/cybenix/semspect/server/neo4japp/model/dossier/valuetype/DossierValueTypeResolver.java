/*
 * Maps database value types to the three dossier value types STRING, DATETIME and NUMBER. create
 * builds a conditional chain from four key sets, and typeMapping turns each set into a condition
 * that also accepts array types whose element type is in the set. createSingleValue resolves one
 * key through that chain. createMultiValue runs every distinct key through createSingleValue and
 * merges the results into one type, falling back to STRING when they disagree.
 */
package de.cybenix.semspect.server.neo4japp.model.dossier.valuetype;

import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinitionImpl;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.neo4japp.model.ValueType;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.conditional.ConditionalChain;
import de.cybenix.utils.conditional.ConditionalChainBuilder;
import de.cybenix.utils.conditional.ConditionalFunction;
import de.cybenix.utils.conditional.Conditions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DossierValueTypeResolver implements ValueDefinitionFactory {

    /**
     * Resolves a key to its dossier type; it is built once in create and only read by
     * createSingleValue.
     */
    private final ConditionalChain<UndefinableDefinition, DossierValueType> valueTypes;

    DossierValueTypeResolver(ConditionalChain<UndefinableDefinition, DossierValueType> valueTypes) {
        this.valueTypes = valueTypes;
    }

    public static ValueDefinitionFactory create() {
        // Undefined keys become STRING. For example, INT or an INT array resolves to NUMBER and
        // LOCAL_DATE to DATETIME. A ValueType outside these sets has no mapping.
        ConditionalChain<UndefinableDefinition, DossierValueType> chain = new ConditionalChainBuilder<UndefinableDefinition, DossierValueType>()
            .add(typeMapping(DossierValueType.STRING, UndefinableDefinition.UNDEFINED))
            .add(typeMapping(DossierValueType.STRING,
                    ValueType.STRING,
                    ValueType.BOOLEAN,
                    ValueType.CHAR,
                    ValueType.POINT,
                    ValueType.OFFSET_TIME,
                    ValueType.TEMPORAL_AMOUNT,
                    ValueType.LOCAL_TIME))
            .add(typeMapping(DossierValueType.DATETIME,
                    ValueType.LOCAL_DATE,
                    ValueType.LOCAL_DATE_TIME,
                    ValueType.ZONED_DATE_TIME))
            .add(typeMapping(DossierValueType.NUMBER,
                    ValueType.BYTE,
                    ValueType.SHORT,
                    ValueType.INT,
                    ValueType.LONG,
                    ValueType.FLOAT,
                    ValueType.DOUBLE))
            .build();
        return new DossierValueTypeResolver(chain);
    }

    @Override
    public SingleValueDefinitionImpl<UndefinableDefinition> createSingleValue(UndefinableDefinition key, @Nullable DossierValueType type) {
        // The key is resolved even when a type is given, so a key without any mapping throws
        // ServerError whatever type was requested.
        var resolvedType = valueTypes.resolve(key).orElseThrow(ServerError::new);
        // A non-null type overrides the resolved one.
        if (type != null) {
            return new SingleValueDefinitionImpl<>(type, key);
        }
        return new SingleValueDefinitionImpl<>(resolvedType, key);
    }

    @Override
    public MultiValueDefinition createMultiValue(Collection<UndefinableDefinition> keys, DossierValueType type) {
        if (keys.isEmpty()) {
            throw new NotImplementedException();
        }
        // Duplicate keys collapse here, so the "two or more dates" rule below counts distinct
        // keys.
        var copy = new HashSet<>(keys);
        var types = copy.stream()
            .map(key -> createSingleValue(key, type))
            .map(SingleValueDefinitionImpl::getValueType)
            .collect(Collectors.toSet());
        DossierValueType resultType;
        // Worked: {INT, LONG} gives {NUMBER}, which is kept as NUMBER. {LOCAL_DATE,
        // ZONED_DATE_TIME} gives {DATETIME} with two keys, which becomes STRING. {INT, BOOLEAN}
        // gives two types, hence STRING. When type is non-null every key yields that type, so only
        // the DATETIME rule can change it.
        if (types.size() == 1) {
            var singleType = types.iterator().next();
            if (singleType == DossierValueType.DATETIME && copy.size() > 1) {
                // --- a collection of two or more dates uses a string
                resultType = DossierValueType.STRING;
            } else {
                resultType = singleType;
            }
        } else {
            // --- a collection of different types uses a string
            resultType = DossierValueType.STRING;
        }
        return new MultiValueDefinition(resultType, new HashSet<>(keys));
    }

    private static ConditionalFunction<UndefinableDefinition, DossierValueType> typeMapping(DossierValueType type, UndefinableDefinition... keys) {
        Set<UndefinableDefinition> set = CollectionUtils.hashSetOf(keys);
        return Conditions.when(key -> matchesValue(set, key), key -> type);
    }

    private static boolean matchesValue(Set<UndefinableDefinition> keys, UndefinableDefinition key) {
        if (keys.contains(key)) {
            return true;
        }
        // For an array type the element type decides; an array that reports no element type throws
        // ServerError.
        if (key.isInstanceOf(ValueType.class)) {
            var valueType = key.castTo(ValueType.class);
            return valueType.isArray() && keys.contains(
                valueType.getElementType().orElseThrow(ServerError::new)
            );
        }
        return false;
    }
}
