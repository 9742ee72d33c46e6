/*
 * Flattens a property filter into a list of filter transfer objects by visiting it. Empty filters
 * add nothing, and conjunctions concatenate the lists of their parts in order. A value filter adds
 * one single-column entry, and a definition set adds one multi-column entry listing all of its
 * field ids. The public entry points return null instead of an empty list.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class FilterDtoMapper implements StreamMapper<PropertyFilter, List<AbstractFilterDTO>>,
        PropertyFilterVisitor<List<AbstractFilterDTO>>
{

    /**
     * Example: a conjunction of an empty filter and one value filter yields a one-element list,
     * while a conjunction made only of empty filters yields an empty list, which is returned here
     * as null.
     */
    public List<AbstractFilterDTO> toFilterList(PropertyFilter filter)
    {
        List<AbstractFilterDTO> dtos = visitRewritten(filter);
        return dtos.isEmpty() ? null : dtos;
    }

    @Override
    public List<AbstractFilterDTO> visitRewritten(PropertyFilter filter)
    {
        return filter.accept(this);
    }

    @Override
    public List<AbstractFilterDTO> visitEmpty(EmptyFilter empty)
    {
        return new ArrayList<>();
    }

    @Override
    public List<AbstractFilterDTO> visitConjunction(AndFilter and)
    {
        // Nested conjunctions are flattened recursively, so the result is a flat list whatever the
        // nesting depth.
        return and.stream().map(this::visitRewritten).flatMap(Collection::stream).collect(Collectors.toList());
    }

    @Override
    public List<AbstractFilterDTO> visitValue(PropertyValueFilter leaf)
    {
        // The field id is the identifier string of the leaf's single definition.
        AbstractFilterDTO filter = new SingleColumnFilterDTO()
                .setFieldId(leaf.getDefinition().getIdentifier().asString())
                .setData(toFilterData(leaf.getCondition()));
        ArrayList<AbstractFilterDTO> list = new ArrayList<>();
        list.add(filter);
        return list;
    }

    @Override
    public List<AbstractFilterDTO> visitDefinitionSet(DefinitionSetFilter multi)
    {
        // Field ids follow the order in which getDefinitions streams them; the options are flagged
        // conditions, so the match-case, whole-word and regex flags are always sent.
        AbstractFilterDTO filter = new MultiColumnFilterDTO()
                .setFieldId(multi.getDefinitions().stream()
                        .map(Keyed::getIdentifier)
                        .map(Identifier::asString)
                        .collect(Collectors.toList()))
                .setData(toFilterDataWithOptions(multi.getOptions()));
        ArrayList<AbstractFilterDTO> list = new ArrayList<>();
        list.add(filter);
        return list;
    }

    private AbstractFilterDTO.FilterDataDTO toFilterData(FilterCondition condition)
    {
        // Flagged conditions carry extra text-matching flags; other conditions send only
        // comparison, type and value.
        if(condition instanceof FlaggedFilterCondition)
        {
            return toFilterDataWithOptions((FlaggedFilterCondition) condition);
        }
        else
        {
            // Comparison and type are sent as the lowercased text of their toString.
            return new AbstractFilterDTO.FilterDataDTO()
                    .setComparison(condition.getComparison().toString().toLowerCase())
                    .setType(condition.getType().toString().toLowerCase())
                    .setValue(condition.getValue());
        }
    }

    private AbstractFilterDTO.FilterDataDTO toFilterDataWithOptions(FlaggedFilterCondition condition)
    {
        return new AbstractFilterDTO.FilterDataDTO()
                .setComparison(condition.getComparison().toString().toLowerCase())
                .setType(condition.getType().toString().toLowerCase())
                .setValue(condition.getValue())
                .setMatchCase(condition.isMatchCase())
                .setMatchWholeWord(condition.isMatchWholeWord())
                .setUseRegularExpression(condition.isUseRegularExpression());
    }

    @Override
    public List<AbstractFilterDTO> apply(PropertyFilter filter)
    {
        return toFilterList(filter);
    }

}
