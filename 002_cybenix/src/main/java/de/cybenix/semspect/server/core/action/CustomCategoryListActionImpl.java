/*
 * Loads every custom category definition from the CustomCategoryStore inside a read transaction.
 * It sorts them with Comparators.customCategoryOrder and collects them into a ListDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.serialization.Comparators;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.service.customcategory.CustomCategoryStore;
import de.cybenix.utils.base.common.AccessMode;

import java.util.stream.Collectors;

public class CustomCategoryListActionImpl implements CustomCategoryListAction {

	private final CustomCategoryStore store;

	CustomCategoryListActionImpl(CustomCategoryStore store) {
		this.store = store;
	}

	public ListDTO<CustomCategoryDefinitionDTO> loadCustomCategories() {
		// The transaction is closed by try-with-resources after the inner commit or rollback.
		try (var transaction = store.beginTransaction(AccessMode.READ)) {
			try {
				var ret = store.getCustomCategories().stream()
						.sorted(Comparators.customCategoryOrder())
						.collect(Collectors.toCollection(ListDTO::new));
				// Commit happens only after collect has fully consumed the stream into the list.
				transaction.commit();
				return ret;
			} catch (Exception e) {
				transaction.rollback();
				throw e;
			}
		}
	}

	@Override
	public ListDTO<CustomCategoryDefinitionDTO> getDto() {
		return loadCustomCategories();
	}
}
