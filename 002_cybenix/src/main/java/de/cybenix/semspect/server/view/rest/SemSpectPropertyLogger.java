/*
 * A bean post-processor used as a one-time hook to log configuration at startup. On the first bean
 * Spring hands it, it logs every property whose name starts with one of the listed prefixes, taken
 * from all enumerable property sources. Values whose names contain "password" or "secret" are
 * masked. Each bean is returned unchanged.
 */
package de.cybenix.semspect.server.view.rest;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.stereotype.Component;

@Component
public class SemSpectPropertyLogger implements BeanPostProcessor {
    private static final Logger LOGGER = BannerUtils.getLogger();

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Instance state that makes the logging run once, even though Spring calls this for every bean
     * it creates.
     */
    private boolean initialized = false;

    /**
     * The prefixes are plain string prefixes. "server.port" and "semspect.rdf.store" are logged,
     * but "semspect.frontend.location" is not.
     */
    private static final Set<String> propertyPrefixes = Set.of("semspect.rdf", "server");

    @Override
    public Object postProcessBeforeInitialization(@Nonnull Object bean, @Nonnull String beanName) {
        if (!initialized) {
            final ConfigurableEnvironment env = (ConfigurableEnvironment)applicationContext.getEnvironment();
            logSemSpectProperties(env);
            initialized = true;
        }

        return bean;
    }


    private void logSemSpectProperties(final ConfigurableEnvironment env) {
        LOGGER.info("*** Specified SemSpect Properties ***");

        // A name defined in several sources appears once, because of distinct. Its value comes
        // from env.getProperty, which gives the effective value after source precedence.
        env.getPropertySources().stream()
                .filter(ps -> ps instanceof EnumerablePropertySource)
                .flatMap(ps -> Arrays.stream(((EnumerablePropertySource) ps).getPropertyNames()))
                .distinct()
                .sorted()
                .filter(name -> propertyPrefixes.stream().anyMatch(name::startsWith))
                .forEach(name -> LOGGER.info(name + "=" + (isSecret(name) ? "******" : env.getProperty(name))));

        LOGGER.info("*************************************");
    }

    /**
     * Case is ignored through Locale.ROOT, so "db.Password" and "api.SECRET.key" are both masked.
     */
    private static boolean isSecret(final String name) {
        final String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("password") || lower.contains("secret");
    }
}
