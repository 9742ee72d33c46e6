/*
 * Type token for ReloadAnswerDTO; held in ResponseHelpers.reloadAnswerReference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.ReloadAnswerDTO;

class ReloadAnswerReference extends TypeReference<ReloadAnswerDTO> {
}
