package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionEntry;
import de.cybenix.semspect.server.core.service.schema.dossier.LabelProvider;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * This selector selects entries by the given predicates.
 * If more than one predicate is given, the first predicate that gives at least one match is used.
 * If no matches could be found for any predicate, the predicate sorting is disregarded and only
 * the definition ordering is used.
 *
 * @see DefinitionEntry
 */
public class PredicateResultSelector implements ResultSelector {

    private final List<Predicate<String>> predicates;

    private PredicateResultSelector(List<Predicate<String>> predicates) {

        this.predicates = predicates;
    }

    public static PredicateResultSelector of(List<Predicate<String>> predicates) {

        return new PredicateResultSelector(predicates);
    }

    @Override
    public Optional<DefinitionEntry> select(LabelProvider<?, ?> labelProvider, Collection<DefinitionEntry> entries) {

        // Predicates are tried in list order against each entry's label. With no predicates, or
        // none that matches, the result falls back to the natural order of all entries.
        for (final var predicate : predicates) {

            final var entriesContainingPredicate = entries
                    .stream()
                    .filter(entry -> predicate.test(labelProvider.labelOf(entry)))
                    .collect(Collectors.toList());

            if (entriesContainingPredicate.size() == 1) {

                return Optional.of(entriesContainingPredicate.get(0));
            }

            if (entriesContainingPredicate.size() > 1) {

                // Several matches are ranked by the natural order of DefinitionEntry.
                return entriesContainingPredicate.stream().sorted().findFirst();
            }
        }

        // An empty entries collection yields Optional.empty().
        return entries.stream().sorted().findFirst();
    }
}
