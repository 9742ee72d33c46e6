/*
 * Formats the values of a spec as one sorted, comma-separated string for plain output; as a
 * SpecVisitor it picks formatSingle or formatList by the spec's type. Values are read by label
 * through the key mapper and sorted in natural String order, which is case sensitive, so "Zeta"
 * sorts before "alpha".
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
public class SortedSlotValueFormatter implements SpecVisitor<String> {
  private final DossierValues values;
  private final KeyMapper keyMapper;

  public SortedSlotValueFormatter(DossierValues values, KeyMapper keyMapper) {
    this.values = values;
    this.keyMapper = keyMapper;
  }

  public String format(DossierSpec<?> spec) {
    return spec.accept(this);
  }

  public String formatList(ListSpec spec) {
    // Values from all labels are pooled before sorting, so label one with b and a plus label two
    // with c gives "a, b, c", with no grouping by label.
    return spec.getLabels().stream()
        .flatMap(label -> values.streamStrings(label, keyMapper))
        .sorted()
        .collect(Collectors.joining(", "));
  }

  public String formatSingle(SingleSpec spec) {
    var label = spec.getLabels();
    return values
        .streamStrings(label, keyMapper)
        .sorted()
        .collect(Collectors.joining(", "));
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
