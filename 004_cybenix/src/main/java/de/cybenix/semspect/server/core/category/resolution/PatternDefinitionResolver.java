/*
 * Picks a property whose identifier fully matches one of an ordered list of regex patterns, with
 * earlier patterns taking priority. Equality rests on the regex strings, so equal configurations
 * count as the same resolver.
 */
package de.cybenix.semspect.server.core.category.resolution;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

public class PatternDefinitionResolver implements DefinitionResolver
{
    private final List<Pattern> patterns;
    private final List<String> keys;

    public PatternDefinitionResolver(List<Pattern> patterns, List<String> keys) {

        this.patterns = patterns;
        this.keys = keys;
    }

    @Override
    public Optional<DossierPropertyDescriptor> resolveExcluding(Collection<DossierPropertyDescriptor> properties,
                                                                Set<DossierPropertyDescriptor> exclude) {
        // For each pattern in turn, the non-excluded properties whose identifier matches the whole
        // pattern are sorted by natural order and the smallest is taken. The first pattern with
        // any match decides. Example: patterns [x, y] with matching properties y and x returns x.
        return patterns.stream()
                       .map(Pattern::asMatchPredicate)
                       .map(p -> properties.stream()
                                           .filter(desc -> !exclude.contains(desc))
                                           .filter(desc -> p.test(desc.getProperty().getIdentifier().asString()))
                                           .sorted()
                                           .findFirst())
                       .flatMap(Optional::stream)
                       .findFirst();
    }

    @Override
    public boolean equals(Object o) {

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final PatternDefinitionResolver that = (PatternDefinitionResolver) o;

        // Compares the source strings because Pattern does not define value equality. This lets
        // distinct() and sets treat separately compiled resolvers as equal.
        return this.keys.equals(that.keys);
    }

    @Override
    public int hashCode() {

        return this.keys.hashCode();
    }
}
