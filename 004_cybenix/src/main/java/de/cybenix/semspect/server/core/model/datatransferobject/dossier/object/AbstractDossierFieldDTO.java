/*
 * Base for one typed field of a dossier. It holds display metadata (id, label, description, image
 * URL), a value type and converter fixed by each subclass, a representation mode, an optional
 * limit and an ordered list of values. Raw values enter through addValue, which runs them through
 * the converter and then stores them via addNativeValue; values already of type T can go straight
 * to addNativeValue. Setters return the subclass type through self(), so calls chain without
 * casts, e.g. new DossierFieldStringDTO().setId("a").setLabel("b").
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converter2;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.collect.annotation.Identifier;

import java.util.ArrayList;
import java.util.Objects;

/**
 * @param <E> the self type, required for a builder-style fluent API
 * @param <T> the type of the objects stored by instances
 */
public abstract class AbstractDossierFieldDTO<E extends AbstractDossierFieldDTO<E, T>, T> implements DataTransferObject {

    @Identifier
    private String                      id;
    private String                      label;
    private String                      description;
    private String                      imageUrl;

    /**
     * Fixed per subclass at construction; it is not part of equals, hashCode or toString.
     */
    private final Converter2<T>             converter;
    private final DossierValueType              type;
    /**
     * Defaults to STACKED until setRepresentation is called.
     */
    private       DossierValueRepresentation    representation = DossierValueRepresentation.STACKED;
    /**
     * Null means no limit was set; nothing in this class reads it to cut the value list.
     */
    private       Long                          limit;

    /**
     * Keeps insertion order and stores duplicates and nulls as given.
     */
    private final ArrayList<T> values = new ArrayList<>();

    protected AbstractDossierFieldDTO(Converter2<T> converter, DossierValueType type) {
        this.converter = converter;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public E setId(String id) {
        this.id = id;
        return self();
    }

    public String getLabel() {
        return label;
    }

    public E setLabel(String label) {
        this.label = label;
        return self();
    }

    public String getDescription() {
        return description;
    }

    public E setDescription(String description) {
        this.description = description;
        return self();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public E setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return self();
    }

    /**
     * Conversion runs first, so if the converter throws, the list is left unchanged.
     */
    public void addValue(Object value) {
        addNativeValue(converter.convert(value));
    }

    public void addNativeValue(T value) {
        values.add(value);
    }

    public E setRepresentation(DossierValueRepresentation representation) {
        this.representation = representation;
        return self();
    }

    public E setLimit(Long limit) {
        this.limit = limit;
        return self();
    }

    public DossierValueType getType() {
        return type;
    }

    public DossierValueRepresentation getRepresentation() {
        return representation;
    }

    public Long getLimit() {
        return limit;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this field and its equality.
     */
    public ArrayList<T> getValues() {
        return values;
    }

    /**
     * Each concrete subclass returns this, which lets the setters above return E.
     */
    abstract E self();

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a string field never equals a URL field even
        // when all the data match.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractDossierFieldDTO<?, ?> that = (AbstractDossierFieldDTO<?, ?>) o;
        return Objects.equals(id, that.id) &&
               Objects.equals(label, that.label) &&
               Objects.equals(description, that.description) &&
               Objects.equals(imageUrl, that.imageUrl) &&
               type == that.type &&
               representation == that.representation &&
               Objects.equals(limit, that.limit) &&
               Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so equal fields hash alike; adding a
        // value changes the hash.
        return Objects.hash(id, label, description, imageUrl, type, representation, limit, values);
    }

    @Override
    public String toString() {
        return "AbstractDossierFieldDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", type=" + type +
                ", representation=" + representation +
                ", limit=" + limit +
                ", values=" + values +
                '}';
    }
}
