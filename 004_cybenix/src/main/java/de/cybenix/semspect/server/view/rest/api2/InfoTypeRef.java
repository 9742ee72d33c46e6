/*
 * Jackson TypeReference for Info; subclassing keeps the type argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.Info;

class InfoTypeRef extends TypeReference<Info> {
}
