/*
 * Filter DTO for a single column field id. It follows the same equality, hashing and
 * visitor-dispatch pattern as the multi-column variant.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.filter;

import de.cybenix.utils.collect.annotation.ColumnField;

import java.util.Objects;

public class SingleColumnFilterDTO extends AbstractFilterDTO {

    @ColumnField
    private String fieldId;

    public String getFieldId() {
        return fieldId;
    }

    public SingleColumnFilterDTO setFieldId(String fieldId) {
        this.fieldId = fieldId;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited state is compared first, so two DTOs with the same fieldId but different data
        // are unequal.
        if (!super.equals(o)) return false;
        SingleColumnFilterDTO dto = (SingleColumnFilterDTO) o;
        return Objects.equals(fieldId, dto.fieldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fieldId);
    }


    @Override
    public String toString() {
        // The id is quoted in the output, e.g. SingleColumnFilterDTO{fieldId='name', data=...}.
        return "SingleColumnFilterDTO{" +
                "fieldId='" + fieldId + '\'' +
                ", data=" + getData() +
                '}';
    }

    @Override
    public <O> O accept(FilterVisitor<O> visitor) {
        // This resolves to visit(SingleColumnFilterDTO) because Java picks the overload at compile
        // time from the static type.
        return visitor.visit(this);
    }
}
