package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.DefinitionPriority;

import java.util.Comparator;

/**
 * Class which is able to select an appropriate definition
 * from given definitions.
 */
public class DefinitionSelector {

  /**
   * Select the definition with the minimal priority of a given dossier definition.
   *
   * @param definition to select from.
   * @return the definition with the minimal priority.
   */
  public static DefinitionLevel minimal(DossierDefinition definition) {
    // The lowest priority number wins. An empty definition list yields DefinitionLevel.DEFAULT. A
    // null priority makes the comparator throw a NullPointerException.
    return definition.getDefinitions()
        .stream()
        .min(Comparator.comparing(DefinitionPriority::getPriority))
        .orElse(DefinitionLevel.DEFAULT);
  }

}
