/*
 * Dispatches on the kind of value definition. Each concrete definition's accept calls the method
 * that matches its class and returns a result of type T.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

public interface DossierValueVisitor<T> {

    T visitDefinition( DossierValueDefinition definition );

    T visitSingle( SingleValueDefinition singleValue );

    T visitMulti( MultiValueDefinition multiValue );

    T visitObject( ObjectValueDefinition objectValue );

    T visitRelation( RelationValueDefinition relationValue );

    T visitNumber( NumberValueDefinition numberValue );

}
