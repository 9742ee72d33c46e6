/*
 * Resolves message keys from a properties-based ResourceBundle for a language tag. When arguments
 * are given, it fills them in with a locale-aware MessageFormat.
 */
package de.cybenix.semspect.server.core.messages;

import de.cybenix.semspect.server.core.model.Text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class BundleMessageSource implements MessageSource {

    private final String bundleBaseName;

    public BundleMessageSource(String bundleBaseName) {
        this.bundleBaseName = bundleBaseName;
    }

    public ResourceBundle getBundle(String languageTag) {
        Locale locale = toLocale(languageTag);
        // The no-fallback control keeps lookup to the tag's candidate locales and the base bundle,
        // never the JVM default locale, and reads only .properties files.
        return ResourceBundle.getBundle(
                bundleBaseName, locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public Locale toLocale(String languageTag) {
        return Locale.forLanguageTag(languageTag);
    }

    @Override
    public String format(String key, Text locale, Object... args) {
        ResourceBundle bundle = getBundle(locale.asString());
        if (args == null || args.length == 0) {
            return bundle.getString(key);
        }
        Locale javaLocale = toLocale(locale.asString());
        // This recursive call passes no arguments, so it takes the branch above and returns the
        // raw pattern from the bundle.
        String pattern = format(key, locale);
        MessageFormat format = new MessageFormat("");
        format.setLocale(javaLocale);
        format.applyPattern(pattern);
        return format.format(args);
    }
}
