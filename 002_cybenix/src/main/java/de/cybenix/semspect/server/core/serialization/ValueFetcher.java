/*
 * Resolves the string values of a value specification for one subject and label context, using the
 * shared LabelService. fetch dispatches through the spec's accept to a visit overload, and each
 * overload calls one fetch method. Label specs read the command index under the context label, and
 * constant specs read it under Label.CONSTANT. Translation specs translate with the service's
 * command context, and delegate specs return their own values.
 */
package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.value.ConstantSpec;
import de.cybenix.semspect.server.core.model.value.DelegateSpec;
import de.cybenix.semspect.server.core.model.value.LabelSpec;
import de.cybenix.semspect.server.core.model.value.TranslationSpec;
import de.cybenix.semspect.server.core.model.value.ValueSpec;
import de.cybenix.semspect.server.core.model.value.ValueVisitor;

import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Visitor which is used to fetch the values
 * of a value specification from its source.
 */
class ValueFetcher implements ValueVisitor {

	final Object subject;
	final Label context;
	final LabelService service;

	ValueFetcher(LabelService service, Object subject, Label context) {
		this.service = service;
		this.subject = subject;
		this.context = context;
	}

	public Set<String> fetch(ValueSpec<?> valueSpec) {
		// This unchecked cast relies on each visit overload returning a Set<String>.
		return (Set<String>) valueSpec.accept(this);
	}

	public Set<String> fetchFromLabels(LabelSpec labelSpec) {
		Logger.debug("Fetching from label map");
		return service.commandIndex.get(subject, context);
	}

	public Set<String> fetchTranslated(TranslationSpec translationSpec) {
		Logger.debug("Fetching from translation service");
		// Collecting into a set drops duplicate translations.
		return translationSpec.translate(service.commandContext, context).stream()
				.collect(Collectors.toSet());
	}

	public Set<String> fetchConstant(ConstantSpec constantSpec) {
		Logger.debug("Fetching constant.");
		// The context field is ignored here, so a subject's constant values are the same for every
		// context.
		return service.commandIndex.get(subject, Label.CONSTANT);
	}

	public Set<String> fetchDelegate(DelegateSpec<?> delegateSpec) {
		Logger.debug("Fetching from delegate");
		return delegateSpec.getValues();
	}

	@Override
	public Object visit(DelegateSpec spec) {
		return fetchDelegate(spec);
	}

	@Override
	public Object visit(ConstantSpec spec) {
		return fetchConstant(spec);
	}

	@Override
	public Object visit(TranslationSpec spec) {
		return fetchTranslated(spec);
	}

	@Override
	public Object visit(LabelSpec spec) {
		return fetchFromLabels(spec);
	}

	@Override
	public Object visit(ValueSpec spec) {
		return fetch(spec);
	}
}
