/*
 * Writes a value for a value specification into the command index of the shared LabelService,
 * under the same keys that ValueFetcher reads. store dispatches through accept to one visit
 * overload. Label specs are stored under the context label and constant specs under
 * Label.CONSTANT. Translation and delegate specs store nothing: they accept only a null value with
 * a null context and otherwise throw ConfigurationException. Every path returns null.
 */
package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.value.ConstantSpec;
import de.cybenix.semspect.server.core.model.value.DelegateSpec;
import de.cybenix.semspect.server.core.model.value.LabelSpec;
import de.cybenix.semspect.server.core.model.value.TranslationSpec;
import de.cybenix.semspect.server.core.model.value.ValueSpec;
import de.cybenix.semspect.server.core.model.value.ValueVisitor;

/**
 * Visitor which is used to store a value for a value specification.
 * Specifications without a store of their own only accept an empty value
 * without context.
 */
class ValueStorer implements ValueVisitor {

	final Object subject;
	final Label context;
	/**
	 * The spec given to the constructor converts the value, not the spec being visited.
	 */
	final ValueSpec valueSpec;
	final Object value;
	final LabelService service;

	ValueStorer(LabelService service, Object subject, Label context, ValueSpec valueSpec, Object value) {
		this.service = service;
		this.subject = subject;
		this.context = context;
		this.valueSpec = valueSpec;
		this.value = value;
	}

	public Void store(ValueSpec<?> valueSpec) {
		return (Void) valueSpec.accept(this);
	}

	public Void storeLabel(LabelSpec labelSpec) {
		// An existing entry for the same subject and context is replaced or merged as the command
		// index decides.
		service.commandIndex.put(subject, context, valueSpec.convert(value));
		return null;
	}

	public Void validateTranslation(TranslationSpec translationSpec) {
		// For example, a null value with a non-null context still throws, because either condition
		// alone is enough.
		if(value != null || context != null)
			throw new ConfigurationException();
		return null;
	}

	public Void storeConstant(ConstantSpec constantSpec) {
		// The stored key ignores the context field, so storing a constant under any context writes
		// the same entry.
		service.commandIndex.put(subject, Label.CONSTANT, valueSpec.convert(value));
		return null;
	}

	public Void validateDelegate(DelegateSpec<?> delegateSpec) {
		if(value != null || context != null)
			throw new ConfigurationException();
		return null;
	}

	@Override
	public Object visit(DelegateSpec spec) {
		return validateDelegate(spec);
	}

	@Override
	public Object visit(ConstantSpec spec) {
		return storeConstant(spec);
	}

	@Override
	public Object visit(TranslationSpec spec) {
		return validateTranslation(spec);
	}

	@Override
	public Object visit(LabelSpec spec) {
		return storeLabel(spec);
	}

	@Override
	public Object visit(ValueSpec spec) {
		return store(spec);
	}
}
