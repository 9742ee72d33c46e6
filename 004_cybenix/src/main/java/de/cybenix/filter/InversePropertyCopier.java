/*
 * Copies a triple through TripleCopier and then replaces its predicate with the inverse property
 * found in the property hierarchy's inverse map.
 */
package de.cybenix.filter;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.classhierarchy.ClassHierarchy;

import java.util.Map;

public class InversePropertyCopier extends TripleCopier<IdTriple> {

  protected ClassHierarchy propertyHierarchy;
  protected Map<Long, Long> inverses;

  public InversePropertyCopier(ClassHierarchy propertyHierarchy) {
    this.propertyHierarchy = propertyHierarchy;
    this.inverses = propertyHierarchy.getInverseMap();
  }

  @Override
  public IdTriple copy(IdTriple t) {
    // super.copy fills the shared copy field, which is then changed in place and returned.
    super.copy(t);
    Long inverse = inverses.get(copy.getPredicate());
    // A predicate without an inverse is a hard error; the message looks the property up in the
    // hierarchy's node map.
    if (inverse == null) {
      throw new IllegalStateException(
          "Given property does not have an inverse property: " + propertyHierarchy.getAllNodeMap().get(copy.getPredicate()));
    }
    copy.setPredicate(inverse);
    return copy;
  }

}
