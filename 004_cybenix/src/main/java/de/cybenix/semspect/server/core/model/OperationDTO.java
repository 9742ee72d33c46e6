/*
 * Mutable bean that describes a server operation through string fields plus a StatusEnum status.
 * Each setter returns this, so a new instance can be filled in one chained expression after the
 * no-argument constructor. Equality, hashing and toString share one set of fields, which leaves
 * out target.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.context.operation.StatusEnum;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.StringJoiner;

public class OperationDTO implements DataTransferObject {

   private String operationId;

   /**
    * Has a getter and a setter but is excluded from equals, hashCode and toString. Two operations
    * that differ only in target are therefore equal and print the same.
    */
   private String target;

   private StatusEnum status;

   private String type;

   /**
    * Kept as a plain string; this class checks no format.
    */
   private String timestamp;

   private String description;

   private String error;

   private String log;

   /**
    * Leaves every field null until the setters fill them in.
    */
   public OperationDTO() {
   }

   public String getOperationId() {
      return operationId;
   }

   /**
    * Returns this so calls can chain, as in new
    * OperationDTO().setOperationId(id).setStatus(status).setType(type).
    */
   public OperationDTO setOperationId(final String operationId) {
      this.operationId = operationId;
      return this;
   }

   public String getTarget() {
      return target;
   }

   public OperationDTO setTarget(final String target) {
      this.target = target;
      return this;
   }

   public StatusEnum getStatus() {
      return status;
   }

   public OperationDTO setStatus(final StatusEnum status) {
      this.status = status;
      return this;
   }

   public String getTimestamp() {
      return timestamp;
   }

   public OperationDTO setTimestamp(final String timestamp) {
      this.timestamp = timestamp;
      return this;
   }

   public String getDescription() {
      return description;
   }

   public OperationDTO setDescription(final String description) {
      this.description = description;
      return this;
   }

   public String getError() {
      return error;
   }

   public OperationDTO setError(final String error) {
      this.error = error;
      return this;
   }

   public String getLog() {
      return log;
   }

   public OperationDTO setLog(final String log) {
      this.log = log;
      return this;
   }

   public String getType() {
      return type;
   }

   public OperationDTO setType(final String type) {
      this.type = type;
      return this;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      OperationDTO that = (OperationDTO) o;
      // Status is compared with == because enum constants are singletons. The other fields use
      // Objects.equals, so two nulls count as equal.
      return Objects.equals(operationId, that.operationId) &&
             status == that.status &&
             Objects.equals(type, that.type) &&
             Objects.equals(timestamp, that.timestamp) &&
             Objects.equals(description, that.description) &&
             Objects.equals(error, that.error) &&
             Objects.equals(log, that.log);
   }

   @Override
   public int hashCode() {

      // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
      return Objects.hash(operationId, status, type, timestamp, description, error, log);
   }

   @Override
   public String toString() {
      // Reads the values through the getters. Null fields print as 'null' inside the quotes.
      return new StringJoiner(", ", OperationDTO.class.getSimpleName() + "[", "]")
         .add("operationId='" + getOperationId() + "'")
         .add("status=" + getStatus())
         .add("type='" + getType() + "'")
         .add("timestamp='" + getTimestamp() + "'")
         .add("description='" + getDescription() + "'")
         .add("error='" + getError() + "'")
         .add("log='" + getLog() + "'")
         .toString();
   }
}
