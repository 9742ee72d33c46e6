/*
 * Converts a PropertyFilter tree into a flat list of filter DTOs by visiting it. Single terms and
 * multi-column filters each yield one DTO, groups concatenate their members' lists, and empty
 * filters yield an empty list. The converter is its own visitor: convert hands this to the
 * filter's accept, and the matching visit method calls back into the convert method for that
 * filter kind. Filter data is copied field by field with lower-cased comparison and type names,
 * and PropertyFilterSpec data also adds its text options.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterData;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.MultiColumnFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterSpec;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterTerm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class FilterDtoConverter implements DtoConverter, FilterVisitor {
    /**
     * An empty result, for example from an empty filter or from a group holding only empty
     * filters, comes back as null rather than an empty list; apply uses this variant.
     */
    public List<AbstractFilterDTO> convertOrNull(PropertyFilter filter) {
        final List<AbstractFilterDTO> filters = convert(filter);
        if (filters.isEmpty()) {
            return null;
        } else {
            return filters;
        }
    }

    public List<AbstractFilterDTO> convert(PropertyFilter filter) {
       return filter.accept(this);
    }

    public List<AbstractFilterDTO> convertEmpty(EmptyFilter emptyFilter) {
        return new ArrayList<>();
    }

    /**
     * Recursion through convert flattens nested groups. For example, a group holding one term and
     * a group of two terms yields three DTOs, in the group's stream order.
     */
    public List<AbstractFilterDTO> convertGroup(FilterGroup group) {
        return group.stream().map(this::convert).flatMap(Collection::stream).collect(Collectors.toList());
    }

    public List<AbstractFilterDTO> convertSingle(PropertyFilterTerm term) {
        final AbstractFilterDTO dto = new SingleColumnFilterDTO()
                .setFieldId(term.getDefinition().getId().asString())
                .setData(convertData(term.getData()));
        var list = new ArrayList<AbstractFilterDTO>();
        list.add(dto);
        return list;
    }

    /**
     * Field ids are the definitions' identifiers as strings, in the order the definitions stream
     * them.
     */
    public List<AbstractFilterDTO> convertMulti(MultiColumnFilter multi) {
        final AbstractFilterDTO dto = new MultiColumnFilterDTO()
                .setFieldId(multi.getDefinitions().stream().map(Identifiable::getId).map(Identifier::asString).collect(Collectors.toList()))
                .setData(convertData(multi.getData()));
        var list = new ArrayList<AbstractFilterDTO>();
        list.add(dto);
        return list;
    }

    private AbstractFilterDTO.FilterDataDTO convertData(FilterData data) {
        // PropertyFilterSpec data carries the text matching options as well, so it takes the
        // richer conversion; other data sets only comparison, type and value.
        if (data instanceof PropertyFilterSpec) {
            return convertText((PropertyFilterSpec) data);
        }
        return new AbstractFilterDTO.FilterDataDTO()
                .setComparison(data.getComparison().toString().toLowerCase())
                .setType(data.getType().toString().toLowerCase())
                .setValue(data.getValue());
    }

    private AbstractFilterDTO.FilterDataDTO convertText(PropertyFilterSpec spec) {
        return new AbstractFilterDTO.FilterDataDTO()
                .setComparison(spec.getComparison().toString().toLowerCase())
                .setType(spec.getType().toString().toLowerCase())
                .setValue(spec.getValue())
                .setMatchCase(spec.isMatchCase())
                .setMatchWholeWord(spec.isMatchWholeWord())
                .setUseRegularExpression(spec.isUseRegularExpression());
    }

    /**
     * Any argument that is not a PropertyFilter fails with ClassCastException.
     */
    @Override
    public Object apply(Object o) {
        return convertOrNull((PropertyFilter) o);
    }

    @Override
    public Object visitMulti(MultiColumnFilter multi) {
        return convertMulti(multi);
    }

    @Override
    public Object visitSingle(PropertyFilterTerm term) {
        return convertSingle(term);
    }

    @Override
    public Object visitGroup(FilterGroup group) {
        return convertGroup(group);
    }

    @Override
    public Object visitEmpty(EmptyFilter emptyFilter) {
        return convertEmpty(emptyFilter);
    }

    @Override
    public Object visitFilter(PropertyFilter filter) {
        return convert(filter);
    }
}
