package de.cybenix.semspect.server.view.rest.condition;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the extension of the given name is switched on with the property
 * semspect.extension.NAME.enabled (for example semspect.extension.cmem.enabled=true). Extensions
 * are off when the property is absent.
 */
public class ExtensionCondition implements Condition {

    private final String extensionName;

    public ExtensionCondition(String extensionName) {
        this.extensionName = extensionName;
    }

    @Override
    public boolean matches(@Nonnull ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        return context.getEnvironment()
                .getProperty("semspect.extension." + extensionName + ".enabled", Boolean.class, false);
    }
}
