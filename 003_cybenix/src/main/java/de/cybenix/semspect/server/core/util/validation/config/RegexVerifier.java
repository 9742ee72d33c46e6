/*
 * Compiles every regular expression found in the category configuration so a malformed pattern is
 * reported while the configuration is being checked. It walks databases, their categories, each
 * category's caption and description resolvers and their regex lists.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Database;
import de.cybenix.semspect.server.core.validation.Validator;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

public class RegexVerifier implements Validator {

    public void checkRegexes(de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration configuration) {
        // Null category lists, null resolvers and null regex lists are skipped at each level, so
        // partly filled configurations still pass.
        configuration.getDatabases()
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
                        // The compiled pattern is discarded; only the syntax check matters, and
                        // the first bad pattern stops the walk.
                        Pattern.compile(regex);
                    } catch (PatternSyntaxException pse) {
                        // The error names the configuration source when it is known and falls back
                        // to a generic label.
                        String configsource = configuration.getConfigurationSource()
                                .map(Object::toString)
                                .orElse("categories config");
                        throw new ConfigurationErrorException("Error in " + configsource + ". Regex pattern invalid. Error: " + pse.getMessage());
                    }
                });
    }

    @Override
    public void verify(Object argument) {
        checkRegexes((de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration) argument);
    }
}
