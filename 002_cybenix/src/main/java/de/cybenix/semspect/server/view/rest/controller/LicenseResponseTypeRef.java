/*
 * Concrete Jackson TypeReference subclass fixing LicenseResponse as the conversion target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.LicenseResponse;

class LicenseResponseTypeRef extends TypeReference<LicenseResponse> {

}
