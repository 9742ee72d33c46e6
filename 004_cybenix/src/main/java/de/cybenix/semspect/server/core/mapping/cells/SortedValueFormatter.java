/*
 * Formats the values of a spec as one sorted, comma-separated string and picks formatSingle or
 * formatList by spec type through SpecVisitor dispatch. Unlike SortedSlotValueFormatter, it looks
 * values up by the spec's descriptions rather than its labels, with the same key mapper and the
 * same natural String sort.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.ListSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.model.spec.SpecVisitor;
import de.cybenix.semspect.server.core.registry.KeyMapper;

import java.util.stream.Collectors;

/** Creates plain formatted strings of column values. Includes all sorted values. */
public class SortedValueFormatter implements SpecVisitor<String> {
  private final DossierValues values;
  private final KeyMapper keyMapper;

  public SortedValueFormatter(DossierValues values, KeyMapper keyMapper) {
    this.values = values;
    this.keyMapper = keyMapper;
  }

  public String format(DossierSpec<?> spec) {
    return spec.accept(this);
  }

  /**
   * creates a plain formatted string of column values.
   *
   * @param spec the spec to format.
   * @return the formatted string
   */
  public String formatList(ListSpec spec) {
    // Values from all descriptions are pooled and sorted together, and duplicates are kept, so a
    // value found under two properties appears twice, as in "x, x, y".
    return spec.getDescriptions().stream()
        .flatMap(property -> values.streamStrings(property, keyMapper))
        .sorted()
        .collect(Collectors.joining(", "));
  }

  public String formatSingle(SingleSpec spec) {
    var property = spec.getDescriptions();
    // The sort compares whole strings character by character, so "b10" comes before "b2" because
    // '1' precedes '2'.
    return values.streamStrings(property, keyMapper).sorted().collect(Collectors.joining(", "));
  }

  @Override
  public String visit(SingleSpec spec) {
    return formatSingle(spec);
  }

  @Override
  public String visit(ListSpec spec) {
    return formatList(spec);
  }

  @Override
  public String visit(DossierSpec<?> spec) {
    return format(spec);
  }
}
