/*
 * Decides, by visiting a dossier value definition, whether the value it describes may hold an
 * array. A single definition checks its one type, a multi definition answers true if any of its
 * types qualifies, and object, relation and number definitions always answer false. An undefined
 * type counts as a possible array, so array handling is kept when the type is not known.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.NumberValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.RelationValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.neo4japp.model.ValueType;

import org.tinylog.Logger;

class ArrayAttributeDetector implements DossierValueVisitor<Boolean> {
	@Override
	public Boolean visitDefinition(DossierValueDefinition definition) {
		// Double dispatch: the definition calls back the matching visit method below, so this
		// entry point works for any definition subtype.
		return definition.accept(this);
	}

	@Override
	public Boolean visitSingle(SingleValueDefinition singleValue) {
		UndefinableDefinition definition = singleValue.getSingleValue();
		return hasArrayType(definition);
	}

	@Override
	public Boolean visitMulti(MultiValueDefinition multiValue) {
		// anyMatch is false for an empty list, so a multi definition without values is not treated
		// as an array.
		return multiValue.getValues().stream().anyMatch(this::hasArrayType);
	}

	@Override
	public Boolean visitObject(ObjectValueDefinition objectValue) {
		return false;
	}

	@Override
	public Boolean visitRelation(RelationValueDefinition relationValue) {
		return false;
	}

	@Override
	public Boolean visitNumber(NumberValueDefinition numberValue) {
		return false;
	}

	/**
	 * A defined type must be a ValueType; any other definition makes orThrow raise the supplied
	 * ServerException, whose message names the actual class.
	 */
	boolean hasArrayType(UndefinableDefinition definition) {
		if (definition.isUndefined()) {
			Logger.debug("attribute type is undefined => attribute type might contain an array");
			return true;
		}
		ValueType valueType = definition.orThrow(ValueType.class, () -> new ServerException("Only accepting attribute types " + " type" + ValueType.class + ". But type was " + definition.getClass()));
		return valueType.isArray();
	}
}
