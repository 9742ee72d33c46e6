/*
 * Mutable bean that carries a session id, two timeout values, a remaining lifetime in seconds and
 * a sticky flag. Setters return this so they can be chained. Equality, hashing and toString all
 * cover the same five fields.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.StringJoiner;

public class SessionDTO implements DataTransferObject {

   private String sessionId;

   /**
    * This class fixes no unit; of the numeric fields, only the expiry field names seconds.
    */
   private long sessionTimeout;

   private long warnBeforeSessionTimeout;

   private long sessionExpiresInSeconds;

   private boolean sessionIsSticky;

   /**
    * Primitive fields start at 0 or false, and sessionId starts at null.
    */
   public SessionDTO() {
   }

   public String getSessionId() {
      return sessionId;
   }

   public SessionDTO setSessionId(final String sessionId) {
      this.sessionId = sessionId;
      return this;
   }

   public long getSessionTimeout() {
      return sessionTimeout;
   }

   public SessionDTO setSessionTimeout(final long sessionTimeout) {
      this.sessionTimeout = sessionTimeout;
      return this;
   }

   public long getWarnBeforeSessionTimeout() {
      return warnBeforeSessionTimeout;
   }

   public SessionDTO setWarnBeforeSessionTimeout(final long warnBeforeSessionTimeout) {
      this.warnBeforeSessionTimeout = warnBeforeSessionTimeout;
      return this;
   }

   public long getSessionExpiresInSeconds() {
      return sessionExpiresInSeconds;
   }

   public SessionDTO setSessionExpiresInSeconds(final long sessionExpiresInSeconds) {
      this.sessionExpiresInSeconds = sessionExpiresInSeconds;
      return this;
   }

   /**
    * The getter is named isSessionIsSticky, unlike SessionSettings.isSessionSticky.
    */
   public boolean isSessionIsSticky() {
      return sessionIsSticky;
   }

   public SessionDTO setSessionIsSticky(final boolean sessionIsSticky) {
      this.sessionIsSticky = sessionIsSticky;
      return this;
   }

   @Override
   public boolean equals(final Object o) {
      // There is no identity shortcut here. An instance still equals itself because every field
      // matches its own value.
      if (o == null || getClass() != o.getClass()) return false;
      SessionDTO that = (SessionDTO) o;
      // Primitives compare with ==, and the id uses Objects.equals so two null ids match.
      return sessionTimeout == that.sessionTimeout &&
             warnBeforeSessionTimeout == that.warnBeforeSessionTimeout &&
             sessionExpiresInSeconds == that.sessionExpiresInSeconds &&
             sessionIsSticky == that.sessionIsSticky &&
             Objects.equals(sessionId, that.sessionId);
   }

   @Override
   public int hashCode() {
      // Hashes the same five fields that equals compares.
      return Objects.hash(sessionId, sessionTimeout, warnBeforeSessionTimeout, sessionExpiresInSeconds, sessionIsSticky);
   }

   @Override
   public String toString() {
      return new StringJoiner(", ", SessionDTO.class.getSimpleName() + "[", "]")
         .add("sessionId='" + getSessionId() + "'")
         .add("sessionTimeout=" + getSessionTimeout())
         .add("warnBeforeSessionTimeout=" + getWarnBeforeSessionTimeout())
         .add("sessionExpiresInSeconds=" + getSessionExpiresInSeconds())
         .add("sessionIsSticky=" + isSessionIsSticky())
         .toString();
   }
}
