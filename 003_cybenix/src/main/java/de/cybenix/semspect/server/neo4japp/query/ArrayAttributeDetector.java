package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.dossier.definition.CompositeValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinedValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.NumberValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.RelationValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueRepresentationVisitor;
import de.cybenix.semspect.server.neo4japp.model.ValueType;

import org.tinylog.Logger;

/**
 * Decides whether a value representation may hold an array. Only attribute-based representations
 * can answer true.
 */
class ArrayAttributeDetector implements ValueRepresentationVisitor<Boolean> {
	@Override
	public Boolean visitValueRepresentation(ValueRepresentation r) {
		return r.accept(this);
	}

	@Override
	public Boolean visitDefinedValueRepresentation(DefinedValueRepresentation x) {
		UndefinableKey definition = x.getDefinition();
		return hasArrayType(definition);
	}

	@Override
	public Boolean visitCompositeValueRepresentation(CompositeValueRepresentation t) {
		// True if any member type is an array or undefined. An empty definition list gives false.
		return t.getDefinitions().stream().anyMatch(this::hasArrayType);
	}

	/**
	 * Object, relation and number representations never count as arrays.
	 */
	@Override
	public Boolean visitObjectValueRepresentation(ObjectValueRepresentation u) {
		return false;
	}

	@Override
	public Boolean visitRelationValueRepresentation(RelationValueRepresentation w) {
		return false;
	}

	@Override
	public Boolean visitNumberValueRepresentation(NumberValueRepresentation v) {
		return false;
	}

	boolean hasArrayType(UndefinableKey definition) {
		// An unknown type is treated as possibly an array, so callers take the array-safe path.
		if (definition.isUndefined()) {
			Logger.debug("attribute type is undefined => attribute type might contain an array");
			return true;
		}
		// Defined types must be ValueType. Any other type throws.
		ValueType valueType = definition.orThrow(ValueType.class, () -> new ServerException("Only accepting attribute types " + " type" + ValueType.class + ". But type was " + definition.getClass()));
		return valueType.isArray();
	}
}
