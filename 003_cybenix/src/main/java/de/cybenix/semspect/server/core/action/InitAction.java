/*
 * Action type whose perform result is an InitAnswerDTO.
 */
package de.cybenix.semspect.server.core.action;

public interface InitAction extends Action<InitAnswerDTO>{

}
