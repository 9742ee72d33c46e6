/*
 * Holds one typed dossier field: an id, label, description, a fixed value type, a display
 * representation, an optional limit and an ordered list of values of type T. Each subclass fixes T
 * and the type by passing a converter and a DossierValueType to the constructor, and returns
 * itself from self() so the setters chain with the concrete class. addValue runs raw input through
 * the converter before storing it, while addNativeValue stores an already typed value unchanged.
 * Equality and hashing cover every field except the converter.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverter;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.annotation.Dictionary;

import java.util.ArrayList;
import java.util.Objects;

/**
 * E is the concrete subclass itself, so the setters declared here return it without casts; T is
 * the element type of the stored values.
 */
public abstract class AbstractDossierFieldDTO<E extends AbstractDossierFieldDTO<E, T>, T> implements DataTransferObject
{
    @Dictionary
    private String id;

    private String label;
    private String description;

    private final ValueConverter<T> converter;
    private final DossierValueType type;
    /**
     * Stays STACKED unless setRepresentation replaces it.
     */
    private DossierValueRepresentation representation = DossierValueRepresentation.STACKED;
    /**
     * Null until setLimit is called; in this class it is only stored and returned.
     */
    private Long limit;
    /**
     * Keeps insertion order; no check against null or repeated values is made when adding.
     */
    private final ArrayList<T> values = new ArrayList<>();

    protected AbstractDossierFieldDTO(final ValueConverter<T> converter, final DossierValueType type)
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
        return this.self();
    }

    public String getLabel()
    {
        return this.label;
    }

    public E setLabel(final String label)
    {
        this.label = label;
        return this.self();
    }

    public String getDescription()
    {
        return this.description;
    }

    public E setDescription(final String description)
    {
        this.description = description;
        return this.self();
    }

    /**
     * The subclass's converter turns arbitrary input into T before it is appended, so how unusual
     * input is handled depends on that converter; unlike the setters this returns nothing and
     * cannot be chained.
     */
    public void addValue(final Object value)
    {
        this.addNativeValue(this.converter.convert(value));
    }

    public void addNativeValue(final T value)
    {
        this.values.add(value);
    }

    public E setRepresentation(final DossierValueRepresentation representation)
    {
        this.representation = representation;
        return this.self();
    }

    public E setLimit(final Long limit)
    {
        this.limit = limit;
        return this.self();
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
     * Returns the live list, so changes made by the caller alter this field and its equality.
     */
    public ArrayList<T> getValues()
    {
        return this.values;
    }

    /**
     * Every subclass returns this; the setters depend on it to hand back the concrete type.
     */
    abstract E self();

    @Override public boolean equals(final Object o)
    {
        if (this == o) return true;
        // Comparing exact classes keeps instances of different subclasses unequal even when every
        // compared field matches.
        if (o == null || this.getClass() != o.getClass()) return false;
        final AbstractDossierFieldDTO<?, ?> that = (AbstractDossierFieldDTO<?, ?>) o;
        return Objects.equals(this.id, that.id) && Objects.equals(this.label, that.label)
                && Objects.equals(this.description, that.description) && this.type == that.type
                && this.representation == that.representation && Objects.equals(this.limit, that.limit)
                && Objects.equals(this.values, that.values);
    }

    @Override public int hashCode()
    {
        return Objects.hash(this.id, this.label, this.description, this.type, this.representation, this.limit, this.values);
    }

    @Override public String toString()
    {
        return "AbstractDossierFieldDTO{" + "id='" + this.id + '\'' + ", label='" + this.label + '\'' + ", description='" + this.description
                + '\'' + ", type=" + this.type + ", representation=" + this.representation + ", limit=" + this.limit + ", values=" + this.values
                + '}';
    }
}
