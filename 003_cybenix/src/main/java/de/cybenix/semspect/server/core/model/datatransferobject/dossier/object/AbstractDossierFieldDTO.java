/*
 * Base for one typed dossier field: an id, label and description, a fixed value type, a display
 * representation, an optional limit, and an ordered list of values of element type T. Raw values
 * pass through addValue, which runs them through the converter given at construction and appends
 * the result. addNativeValue appends an already typed value unchanged. Setters return self() so
 * subclasses can chain calls and still get their own type back.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.Converter;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.model.annotation.IdField;

import java.util.ArrayList;
import java.util.Objects;

/**
 * E is the concrete subclass that every setter returns through self(), and T is the element type
 * the converter produces.
 */
public abstract class AbstractDossierFieldDTO<E extends AbstractDossierFieldDTO<E, T>, T> implements DataTransferObject
{

    @IdField
    private String id;
    private String label;
    private String description;
    /**
     * Set once in the constructor, and it is not compared in equals, hashed or printed.
     */
    private final Converter<T> converter;
    private final DossierValueType type;
    private DossierValueRepresentation representation = DossierValueRepresentation.STACKED;
    /**
     * Stays null unless setLimit is called, and here only the getter, equals, hashCode and
     * toString read it.
     */
    private Long limit;
    private final ArrayList<T> values = new ArrayList<>();

    protected AbstractDossierFieldDTO(final Converter<T> converter, final DossierValueType type)
    {
        this.converter = converter;
        this.type = type;
    }

    public String getId()
    {
        return this.id;
    }

    public E setId(final String id)
    {
        this.id = id;
        return self();
    }

    public String getLabel()
    {
        return this.label;
    }

    public E setLabel(final String label)
    {
        this.label = label;
        return self();
    }

    public String getDescription()
    {
        return this.description;
    }

    public E setDescription(final String description)
    {
        this.description = description;
        return self();
    }

    /**
     * For a number field, addValue(42) turns 42 into "42" and then into BigDecimal 42 before
     * appending. A converter exception leaves the list unchanged.
     */
    public void addValue(Object value)
    {
        addNativeValue(converter.convert(value));
    }

    public void addNativeValue(T value)
    {
        values.add(value);
    }

    public E setRepresentation(final DossierValueRepresentation representation)
    {
        this.representation = representation;
        return self();
    }

    public E setLimit(final Long limit)
    {
        this.limit = limit;
        return self();
    }

    public DossierValueType getType()
    {
        return this.type;
    }

    public DossierValueRepresentation getRepresentation()
    {
        return this.representation;
    }

    public Long getLimit()
    {
        return this.limit;
    }

    /**
     * Returns the live list, so callers can change it directly, and equality follows those
     * changes.
     */
    public ArrayList<T> getValues()
    {
        return this.values;
    }

    abstract E self();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a number field and a string field never count as equal, even
        // when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractDossierFieldDTO<?, ?> that = (AbstractDossierFieldDTO<?, ?>) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(label, that.label) &&
                Objects.equals(description, that.description) &&
                type == that.type &&
                representation == that.representation &&
                Objects.equals(limit, that.limit) &&
                Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, description, type, representation, limit, values);
    }

    @Override
    public String toString() {
        return "AbstractDossierFieldDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                ", representation=" + representation +
                ", limit=" + limit +
                ", values=" + values +
                '}';
    }
}
