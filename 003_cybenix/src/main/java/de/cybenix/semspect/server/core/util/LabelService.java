/*
 * Keeps, for each subject, the label command that says where its labels come from, plus a cache of
 * label strings written for it. applyCommand runs a LabelWriter before it records the command, and
 * fetchLabel later runs a LabelFetcher over the recorded command.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.semspect.server.core.model.label.LabelCache;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Set;

import org.tinylog.Logger;

public class LabelService<T> {

    final MessageSource translationService;
    /**
     * Its get throws DatabaseElementNotFoundException for a subject that has no command, as
     * fetchLabel relies on.
     */
    private final Map<T, Label2<?>> commands = CollectionUtils.throwingMap(DatabaseElementNotFoundException::new);
    final LabelCache<T> labels = new LabelCache<>();

    public LabelService(MessageSource translationService) {
        this.translationService = translationService;
    }

    public Set<String> fetchLabel(T subject, Text language) {
        Logger.debug("Fetching label for object {} and language {}", subject, language);
        try {
            // the command map throws for subjects without a command
            var command = commands.get(subject);
            Logger.debug("Found command {}", command);
            return new LabelFetcher(this, subject, language).resolve(command);
        } catch (DatabaseElementNotFoundException e) {
            // The catch also covers the same exception when it is raised during resolving, so both
            // cases return an empty immutable set.
            return Set.of();
        }
    }

    public <DT> void applyCommand(T subject, Label2<DT> command, Text language, DT value) {
        // Writing comes first: if the writer throws, for example InvalidLabelException, the
        // command is not recorded and any earlier command stays in place.
        new LabelWriter(this, subject, language, command, value).dispatch(command);
        commands.put(subject, command);
    }

    public void setCommand(T subject, Label2<?> command) {
        applyCommand(subject, command, null, null);
    }

}
