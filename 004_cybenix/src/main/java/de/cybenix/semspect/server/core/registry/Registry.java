package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Set;

/**
 * A registry is responsible to manage mappings from identifier to element.
 */
public interface Registry<T extends Keyed> extends Module {

    T require(Identifier identifier);

    T remove(Identifier identifier);

    /**
     * Removes by the entry's own identifier and returns whatever was stored there.
     */
    default T unregister(T entry) {
        return this.remove(entry.getIdentifier());
    }

    /**
     * The name is first turned into an identifier via ModelFactory.identifierOf.
     */
    default T requireByName(String name) {
        return require(ModelFactory.identifierOf(name));
    }

    default boolean containsName(String name) {
        return this.contains(ModelFactory.identifierOf(name));
    }

    /**
     * Built on require(): only ElementLookupException means absent; other exceptions propagate.
     */
    default boolean contains(Identifier identifier) {
        try {
            this.require(identifier);
            return true;
        } catch (ElementLookupException e) {
            return false;
        }
    }

    void register(T entry);

    /**
     * Store a new entry inside the Registry. The id must not be used in order to
     * prevent name ambiguities.
     */
    void put(Identifier identifier, T entry);

    /**
     * Retrieves the registry as container for unique values.
     *
     * @return all values of the registry
     */
    Set<T> getAll();

}
