/*
 * Compiles every regex attached to category captions and descriptions, across all databases of a
 * category Configuration, and fails on the first pattern that does not compile. The stream goes
 * from databases to categories, takes each category's caption and description resolvers, and
 * collects their regex lists. It skips nulls at each of these levels. The error names the
 * configuration source when one is known.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Database;
import de.cybenix.semspect.server.core.support.verification.Verifier;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

public class RegexValidator implements Verifier {


    public void checkRegexes(Configuration configuration) {
        configuration
                .getDatabases()
                .stream()
                .map(Database::getCategories)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .flatMap(category -> Stream.of(category.getCaption(), category.getDescription()))
                .filter(Objects::nonNull)
                .map(AttributeResolver::getRegex)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .forEach(regex -> {
                    try {
                        // The compiled pattern is discarded, because compiling serves only as the
                        // syntax test.
                        Pattern.compile(regex);
                    } catch (PatternSyntaxException e) {
                        // Falls back to "categories config" when the configuration has no source.
                        // The PatternSyntaxException message, which shows the pattern and the
                        // error position, is appended.
                        var path = configuration.getConfigurationSource()
                                .map(Object::toString)
                                .orElse("categories config");

                        throw new ConfigurationException("Error in " + path + ". " +
                                "Regex pattern invalid. Error: " + e.getMessage());
                    }
                });
    }

    @Override
    public void verify(Object obj) {
        checkRegexes((Configuration) obj);
    }

}
