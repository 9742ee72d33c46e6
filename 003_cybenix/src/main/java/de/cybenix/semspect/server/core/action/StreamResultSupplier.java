package de.cybenix.semspect.server.core.action;

/**
 * Dossier action whose compute returns the object stream result from getResult.
 */
public interface StreamResultSupplier extends DossierAction {
	ObjectStreamResult getResult();

	@Override
	default Object compute() {
		return getResult();
	}
}
