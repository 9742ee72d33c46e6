package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Marker;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Element2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.TypedDefinition;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Writes common dossier information.
 * @param <E> The type of element associated with the dossier
 */
public interface DossierWriter<E extends Element2, T extends TypedDefinition<E>> extends Marker, Module {
    /**
     * Lists the column descriptors that belong to the given definition.
     */
    Stream<DossierPropertyDescriptor> streamDefinitions(T definition);

    /**
     * Returns the current entities.
     */
    Set<E> entities();

    T getDefinition(E entity);

    void putDefinition(E entity, T definition);

    /**
     * DossierColumns.findColumn treats an ElementLookupException from this call as an absent
     * column.
     */
    DossierPropertyDescriptor getOrCreateColumn(Identifier propertyId);

    DossierPropertyDescriptor getColumn(String propertyName);

    /**
     * Registers the column.
     *
     * @param column the property describing the value
     */
    void registerColumn(DossierPropertyDescriptor column);

    /**
     * Binds the column to the identifier.
     *
     * @param id       the identifier to look up columns by
     * @param property the type describing the column
     */
    void bindColumn(Identifier id, DossierPropertyDescriptor property);

    Set<DossierPropertyDescriptor> columns();

    /**
     * Gets an internal label for the column or a default.
     *
     * @param column the column to read
     * @return a user-friendly label
     */
    default String labelOf(DossierPropertyDescriptor column) {
        // Falls back to the identifier string, so a column without a label shows its id.
        return findLabel(column).orElse(column.getIdentifier().asString());
    }

    Optional<String> findLabel(DossierPropertyDescriptor property);

    /**
     * Adds a value to a property.
     */
    void add(DossierPropertyDescriptor column, de.cybenix.semspect.server.core.model.label.Element2 value, Keyword model, Set<String> texts);

    /**
     * Gets the description of the column or an empty default.
     *
     * @param column the column
     * @return a user-friendly description
     */
    default String descriptionOf(DossierPropertyDescriptor column) {
        // Falls back to an empty string rather than null.
        return findDescription(column).orElse("");
    }

    Optional<String> findDescription(DossierPropertyDescriptor column);

    default void add(DossierPropertyDescriptor column, de.cybenix.semspect.server.core.model.label.Element2 value, Keyword model, String text) {
        // The null check is needed because Set.of(null) throws NullPointerException. A null text
        // becomes null texts.
        addValues(column, value, model, text == null ? null : Set.of(text));
    }

    void addValues(DossierPropertyDescriptor column, de.cybenix.semspect.server.core.model.label.Element2 value, Keyword model, Set<String> texts);

    /**
     * Returns a writer bound to another model.
     */
    DossierWriter<E, T> withScope(Keyword model);
}
