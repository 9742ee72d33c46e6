/*
 * Looks up localized messages in a properties resource bundle chosen by language tag, and formats
 * them with MessageFormat when arguments are given.
 */
package de.cybenix.semspect.server.core.messages;

import de.cybenix.semspect.server.core.model.Keyword;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class BundleMessageProvider implements LocalizedMessages
{
    private final String bundleName;

    public BundleMessageProvider(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public ResourceBundle getBundle(String lang)
    {
        var locale = getLocale(lang);
        // The no-fallback control stops the lookup from falling back to the default locale and
        // reads properties files only.
        return ResourceBundle.getBundle(bundleName, locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public Locale getLocale(String lang)
    {
        return Locale.forLanguageTag(lang);
    }

    @Override
    public String format(String key, Keyword locale, Object... args)
    {
        var bundle = getBundle(locale.getName());
        // Without arguments the raw bundle string is returned, so its quotes and braces are left
        // as they are.
        if (args == null || args.length == 0) return bundle.getString(key); // no formatting

        var l = getLocale(locale.getName());

        // patch {0} {1} arguments and format
        var messageFormat = format(key, locale);

        // The pattern is applied after setLocale, so numbers and dates are formatted for the
        // requested locale.
        var messageFormatter = new MessageFormat("");
        messageFormatter.setLocale(l);
        messageFormatter.applyPattern(messageFormat);

        return messageFormatter.format(args);
    }
}
