/*
 * Bean post-processor that writes selected configuration properties to the log once, when Spring
 * hands it the first bean to post-process. It collects property names from every enumerable
 * property source and drops duplicates. It sorts the names and keeps those starting with a
 * configured prefix, then logs each resolved value. Values whose names look like passwords or
 * secrets are masked.
 */
package de.cybenix.semspect.server.view.rest;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.core.convert.ConverterNotFoundException;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.stereotype.Component;

@Component
public class SemspectPropertyLogger implements BeanPostProcessor {
    private static final Logger logger = Banner.getLogger();
    @Autowired
    private ApplicationContext applicationContext;
    /**
     * Set after the first bean so that later beans do not log the properties again.
     */
    private boolean propertiesLogged = false;

    /**
     * Matching uses plain startsWith, so "server.port" matches and so would "serverTimeout".
     */
    private static final Set<String> propertyPrefixes = Set.of(
            "semspect.rdf",
            "server");

    @Override
    public Object postProcessBeforeInitialization(@Nonnull Object bean, @Nonnull String beanName) {
        if (!propertiesLogged) {
            // The cast is needed because getPropertySources is only on ConfigurableEnvironment.
            logSemspectProperties((ConfigurableEnvironment) applicationContext.getEnvironment());
            propertiesLogged = true;
        }
        return bean;
    }

    private void logSemspectProperties(ConfigurableEnvironment environment) {
        logger.info("*** Specified SemSpect Properties ***");

        // Only enumerable sources can list their names. The same name can appear in several
        // sources, but getProperty returns the value of the source with the highest precedence.
        environment.getPropertySources().stream()
                .filter(propertySource -> propertySource instanceof EnumerablePropertySource)
                .flatMap(propertySource -> Arrays.stream(((EnumerablePropertySource<?>) propertySource).getPropertyNames()))
                .distinct()
                .sorted()
                .filter(propertyName -> propertyPrefixes.stream().anyMatch(propertyName::startsWith))
                .forEach(propertyName -> {
                    try {
                        logger.info(propertyName + "=" + (isSecret(propertyName) ? "******" : environment.getProperty(propertyName)));
                    } catch (ConverterNotFoundException e) {
                        // When no converter to String exists, the raw value is fetched and
                        // concatenated through its toString. requireNonNull throws if that value
                        // is null.
                        logger.info(propertyName + "=" + (isSecret(propertyName) ? "******" : Objects.requireNonNull(environment.getProperty(propertyName, Object.class))));
                    }
                });
        logger.info("*************************************");
    }

    /**
     * The check ignores case and matches substrings, so "server.ssl.key-store-password" and
     * "semspect.rdf.clientSecret" are both masked.
     */
    private static boolean isSecret(String propertyName) {
        String lower = propertyName.toLowerCase(Locale.ROOT);
        return lower.contains("password") || lower.contains("secret");
    }
}
