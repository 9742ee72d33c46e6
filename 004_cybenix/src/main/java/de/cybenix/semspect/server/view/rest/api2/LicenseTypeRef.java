/*
 * Jackson TypeReference for LicenseDTO; subclassing keeps the type argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.LicenseDTO;

class LicenseTypeRef extends TypeReference<LicenseDTO> {
}
