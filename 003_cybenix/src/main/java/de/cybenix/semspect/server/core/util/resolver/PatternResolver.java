/*
 * Chooses a property definition by trying its regexes in order. The first regex that matches any
 * definition's property identifier decides, and among its matches the smallest in natural order is
 * returned.
 */
package de.cybenix.semspect.server.core.util.resolver;

import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

public class PatternResolver implements Resolver {

    private final List<Pattern> patterns;
    private final List<String> regexes;

    public PatternResolver(List<Pattern> patterns, List<String> regexes) {
        this.patterns = patterns;
        this.regexes = regexes;
    }

    @Override
    public Optional<PropertyDefinition> resolve(Collection<PropertyDefinition> definitions) {
        return patterns.stream()
                .map(Pattern::asPredicate)
                .map(regex -> definitions.stream()
                        .filter(d -> regex.test(d.getProperty().getIdentifier().asString()))
                        .sorted()
                        .findFirst())
                .flatMap(Optional::stream)
                .findFirst();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash rest only on the regex strings, so resolvers built from equal lists
        // are interchangeable.
        if (o == null || getClass() != o.getClass()) return false;
        PatternResolver that = (PatternResolver) o;
        return regexes.equals(that.regexes);
    }

    @Override
    public int hashCode() {
        return regexes.hashCode();
    }
}
