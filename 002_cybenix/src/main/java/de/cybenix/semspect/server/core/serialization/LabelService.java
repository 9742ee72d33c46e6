/*
 * Caches a ValueSpec per identifier and uses it to read and write values for that identifier.
 * storeCommand first runs a ValueStorer with the label and value, then records the command.
 * fetchLabels looks up the recorded command and runs a ValueFetcher for the requested label. A
 * fetch for an identifier stored earlier goes through the same command and shares commandContext
 * and commandIndex with the storers.
 */
package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.exception.InvalidCategoryException;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.command.ValueIndex;
import de.cybenix.semspect.server.core.model.command.ValueSpec;
import de.cybenix.semspect.server.core.service.command.ObjectFactory;
import de.cybenix.utils.collections.StrictMaps;

import java.util.Map;
import java.util.Set;

import org.tinylog.Logger;

/**
 * This service keeps a cache of the commands stored through it.
 *
 * @param <T> Type of identifier for adapters.
 */
public class LabelService<T> {

    /**
     * Strict map built with InvalidCategoryException as its failure supplier; fetchLabels catches
     * that exception type.
     */
    private final Map<T, ValueSpec<?>> commandCache = StrictMaps.mapOrThrow(InvalidCategoryException::new);
    final ObjectFactory commandContext;
    final ValueIndex<T> commandIndex = new ValueIndex<>();

    public LabelService(final ObjectFactory commandContext) {

        this.commandContext = commandContext;
    }

    @SuppressWarnings("unused")
    public Set<String> fetchLabels(final T identifier, final Label label) {
        Logger.debug("Fetching label for object {} and language {}", identifier, label);
        // An InvalidCategoryException from the lookup or from the fetcher yields an empty
        // immutable set instead of propagating.
        try {
            final ValueSpec<?> command = commandCache.get(identifier);
            Logger.debug("Found command {}", command);
            return new ValueFetcher<>(this, identifier, label).fetch(command);
        } catch (InvalidCategoryException e) {
            return Set.of();
        }
    }

    public <DT> void storeCommand(final T identifier, final ValueSpec<DT> command,
                                  final Label label, final DT value) {
        // Storing runs before caching, so if the storer throws, the command is not recorded for
        // this identifier.
        new ValueStorer<>(this, identifier, label, command, value).store(command);
        commandCache.put(identifier, command);
    }

    public void storeCommand(final T node, final ValueSpec<?> command) {
        // Stores the command with a null label and a null value.
        storeCommand(node, command, null, null);
    }


}
