/*
 * Contract for turning labelled objects into display strings and saving labels, plus static
 * helpers the implementations share. formatLabelled maps each label through a StringMapper and
 * joins the results with "="; an empty label set falls back to the mapped id. overlaps finds
 * objects whose label sets intersect.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Labelled;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Formats labels and keys of labelled objects.
 *
 * @param <T> Type of the labelled object
 */
public interface LabelFormatter<T extends Labelled> extends Module {

  String describe(T subject);
  Set<String> labels(T subject);
  default String children(T subject) { return formatKey(subject.getId());}
  String formatKey(Identifier component);

  <C> void saveWithScope(T subject, Label2<C> label, Text scope, C value);

  default <C> void save(T subject, Label2<C> label) {
    // Saves with a null scope and a null value, leaving their meaning to saveWithScope.
    saveWithScope(subject, label, null, null);
  }

  LabelFormatter<T> withScope(Text text);

  static <T extends Labelled> String formatLabelled(T object, Set<String> labels, StringMapper formatter) {
    // Example with the identity mapper: labels {"a","b"} give "a=b" or "b=a", in the order the set
    // iterates; an empty set gives the id's asString() instead.
    if (labels.isEmpty()) return formatObjectWith(object, formatter);
    else return labels.stream()
            .map(formatter)
            .collect(Collectors.joining("="));
  }

  static <T extends Labelled> String formatObjectWith(T object, StringMapper formatter) {
    return formatKeyWith(object.getId(), formatter);
  }

   static String formatKeyWith(Identifier key, StringMapper formatter) {
    // The mapper is applied to the identifier's string form, not to the Identifier itself.
    return formatter.apply(key.asString());
  }

  // maps every object sharing a label with another object to the result of differences for that pair
  default Map<T, String> overlaps(Stream<T> all, Function<T, Set<String>> fetchLabels, BiFunction<T, T, String> differences) {
    // The stream is consumed once into this map; equal objects collapse into one entry, and the
    // last label set fetched wins.
    Map<T, Set<String>> labelled = new HashMap<>();
    all.forEach(unit -> labelled.put(unit, fetchLabels.apply(unit)));
    Map<T, String> distinct = new HashMap<>();
    // Compares every ordered pair, so the cost grows with the square of the number of objects, and
    // each overlapping pair is visited in both directions.
    labelled.forEach((main, mainLabels) -> labelled.forEach((other, otherLabels) -> {
      if (main.equals(other)) return;
      if (Collections.disjoint(mainLabels, otherLabels)) return;
      // When an object overlaps several others, the pair visited last wins, in HashMap iteration
      // order. Example: A{x}, B{x,y}, C{z} give A→differences(A,B) and B→differences(B,A); C is
      // absent.
      distinct.put(main, differences.apply(main, other));
    }));
    return distinct;
  }

}
