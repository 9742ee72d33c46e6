package de.cybenix.semspect.server.view.rest.model;

/**
 * A field of a dossier section; the JSON property type selects the field class.
 */
public interface DossierSectionFieldsInner {
}
