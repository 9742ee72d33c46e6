/*
 * Each filter DTO is converted by double dispatch. convert calls accept, which comes back to the
 * visit overload for the DTO's type. Column ids are resolved and the value condition is built
 * through the shared PropertyFilterBuilder. For a multi column filter the columns are resolved and
 * screened first, and the condition is built and given its match flags after that.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.FilterVisitor;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterTerm;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns one filter transfer object into a filter term: a single column filter becomes a
 * value filter on that column, a multi column filter a filter over the set of its columns that the
 * builder's definition filter admits.
 */
class FilterConverter implements FilterVisitor<FilterTerm> {

    /**
     * Supplies column resolution, condition building and the definitionFilter predicate; the
     * converter holds no other state.
     */
    private final PropertyFilterBuilder builder;

    FilterConverter(PropertyFilterBuilder builder) {
        this.builder = builder;
    }

    FilterTerm convert(AbstractFilterDTO dto) {
        return dto.accept(this);
    }

    @Override
    public FilterTerm visit(AbstractFilterDTO filterDTO) {
        return filterDTO.accept(this);
    }

    @Override
    public FilterTerm visit(SingleColumnFilterDTO filterDTO) {
        // The single field id is resolved without the definitionFilter check that the multi column
        // case applies.
        DossierPropertyDescriptor definition = builder.resolveDefinition(filterDTO.getFieldId());
        return new PropertyValueFilter(definition, builder.createValueCondition(filterDTO.getData()));
    }

    /**
     * The condition of a multi column filter always carries the match flags, whatever its type.
     */
    @Override
    public FilterTerm visit(MultiColumnFilterDTO filterDTO) {
        // Columns keep the order of the field ids. Those the definitionFilter rejects are dropped,
        // so the list may end up empty.
        List<DossierPropertyDescriptor> definitions = filterDTO.getFieldId().stream()
                .map(builder::resolveDefinition)
                .filter(builder.definitionFilter)
                .collect(Collectors.toList());
        AbstractFilterDTO.FilterDataDTO data = filterDTO.getData();
        FilterCondition condition = builder.createValueCondition(data);
        // A condition that is already flagged is reused as is, and the data's flags are not
        // applied again. Otherwise each flag is true only when set to Boolean.TRUE: a null
        // matchCase gives false.
        FlaggedFilterCondition options = condition instanceof FlaggedFilterCondition
                ? (FlaggedFilterCondition) condition
                : new FlaggedFilterCondition(condition.getType(), condition.getComparison(), condition.getValue(),
                        data.getMatchCase() != null && data.getMatchCase(),
                        data.getMatchWholeWord() != null && data.getMatchWholeWord(),
                        data.getUseRegularExpression() != null && data.getUseRegularExpression());
        return new DefinitionSetFilter(definitions, options);
    }
}
