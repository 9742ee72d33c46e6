/*
 * Formats a dossier spec as a single text value by visiting it, in the same scheme as
 * DefinitionValueFormatter but reading the spec's values through getValues and getValue. Each
 * value's strings come from the dossier through the string mapper and are sorted and joined with a
 * comma and a space.
 */
package de.cybenix.semspect.server.core.factory.export;

import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.MultiValue;
import de.cybenix.semspect.server.core.model.spec.SingleValue;
import de.cybenix.semspect.server.core.model.spec.ValueVisitor;

import java.util.stream.Collectors;

public class ValueFormatter implements ValueVisitor {

    private final DossierData dossier;
    private final StringMapper resolver;


    public ValueFormatter(DossierData dossier, StringMapper resolver) {
        this.dossier = dossier;
        this.resolver = resolver;
    }


    public String formatValue(DossierSpec<?> spec) {
        // Double dispatch: accept calls back visitSingle, visitList or visitComposite on this
        // formatter.
        return spec.accept(this);
    }


    public String formatList(MultiValue values) {
        // Strings from every value are merged before sorting; for strings b, c and a the result is
        // "a, b, c", and an empty value collection yields an empty string.
        return values.getValues()
                .stream()
                .flatMap(property -> dossier.getStrings(property, resolver))
                .sorted()
                .collect(Collectors.joining(", "));
    }


    public String formatSingle(SingleValue value) {
        de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty singleValue = value.getValue();

        // Sorting in natural String order keeps the cell text stable whatever order the dossier
        // yields values in.
        return dossier.getStrings(singleValue, resolver)
                .sorted()
                .collect(Collectors.joining(", "));

    }


    @Override
    public Object visitSingle(SingleValue value) {
        return formatSingle(value);
    }

    @Override
    public Object visitList(MultiValue values) {
        return formatList(values);
    }

    /**
     * Re-enters formatValue, so a composite spec is formatted by calling accept on that spec once
     * more.
     */
    @Override
    public Object visitComposite(DossierSpec spec) {
        return formatValue(spec);
    }
}
