/*
 * Which system stream a TeeStream captures: output or error.
 */
package de.cybenix.tee;

public enum TeeTarget
{
  STANDARD, ERROR
}
