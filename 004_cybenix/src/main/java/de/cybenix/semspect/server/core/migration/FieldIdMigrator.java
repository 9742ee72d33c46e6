/*
 * Upgrades saved tree state from format 0 to 1 by rewriting filter field ids in place. migrateTree
 * first walks the filters of every node depth first, then the filters of every expansion. It hands
 * each filter to a FilterMigrationVisitor, which calls back into migrateFieldId; that method trims
 * an id separated by '::' to its longest prefix that the property store knows.
 */
package de.cybenix.semspect.server.core.migration;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.Collection;
import java.util.Optional;

import org.tinylog.Logger;

public class FieldIdMigrator implements Migrator<TreeStateNodeDTO, TreeStateNodeDTO> {

  private final DossierPropertyStore fieldIdRegistry;

  public FieldIdMigrator(DossierPropertyStore fieldIdRegistry) {
    this.fieldIdRegistry = fieldIdRegistry;
  }

  @Override
  public long getFromVersion() {
    return 0;
  }

  @Override
  public long getToVersion() {
    return 1;
  }

  /**
   * The input object is changed and returned as it is; the visitor's true or false results are
   * dropped.
   */
  public TreeStateNodeDTO migrateTree(TreeStateNodeDTO dto) {
    dto.streamDepthFirst()
            .map(TreeStateNodeDTO::getFilter)
            .flatMap(Collection::stream)
            .forEach(this::migrateFilter);
    dto.streamExpansionsDepthFirst()
            .map(TreeStateExpansionDTO::getFilter)
            .flatMap(Collection::stream)
            .forEach(this::migrateFilter);
    return dto;
  }

  private void migrateFilter(AbstractFilterDTO dto) {
    dto.accept(new FilterMigrationVisitor(this));
  }

  Optional<String> migrateFieldId(String fieldId) {
    Logger.info("Trying to migrate fieldId {}", fieldId);
    if (!fieldId.contains(
            "::")) {
      Logger.info("No migration required for fieldId {}", fieldId);
      return Optional.empty();
    }
    String candidate = fieldId;
    // try to match the longest candidate
    while (candidate.contains("::")) {
      // The full id itself is never looked up. For a::b::c the loop tries a::b and then a, and
      // returns the first name the store contains. If the store has neither, the loop ends once no
      // '::' is left.
      candidate = candidate.substring(0, candidate.lastIndexOf("::"));
      if (fieldIdRegistry.containsName(candidate)) {
        Logger.info("Converted fieldId '{}' to '{}'", fieldId, candidate);
        return Optional.of(candidate);
      }
    }
    Logger.warn("Was not able to migrate fieldId {}", fieldId);
    return Optional.empty();
  }

  @Override
  public TreeStateNodeDTO migrate(TreeStateNodeDTO treeStateNodeDTO) {
    return migrateTree(treeStateNodeDTO);
  }

}
