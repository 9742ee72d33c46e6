/*
 * Filter DTO that holds a list of column field ids. It compares by value together with its
 * superclass state and hands itself to a FilterVisitor through accept.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.filter;

import de.cybenix.utils.collect.annotation.ColumnField;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class MultiColumnFilterDTO extends AbstractFilterDTO {

    @ColumnField
    private List<String> fieldId;

    public List<String> getFieldId() {
        return fieldId;
    }

    /**
     * The caller's list is stored by reference and not copied, so later edits to that list show up
     * here. Returns this so calls can be chained.
     */
    public MultiColumnFilterDTO setFieldId(List<String> fieldId) {
        this.fieldId = fieldId;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality also needs the inherited state to match, and the getClass check means a
        // subclass instance is never equal to this one.
        if (!super.equals(o)) return false;
        MultiColumnFilterDTO dto = (MultiColumnFilterDTO) o;
        return Objects.equals(fieldId, dto.fieldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fieldId);
    }


    @Override
    public String toString() {
        // Produces text such as MultiColumnFilterDTO[fieldId=[a, b], data=...], with the inherited
        // data last.
        return new StringJoiner(", ", MultiColumnFilterDTO.class.getSimpleName() + "[", "]")
                .add("fieldId=" + fieldId)
                .add("data=" + getData())
                .toString();
    }

    @Override
    public <O> O accept(FilterVisitor<O> visitor) {
        // The static type of this selects visit(MultiColumnFilterDTO) and not the
        // AbstractFilterDTO overload.
        return visitor.visit(this);
    }

}
