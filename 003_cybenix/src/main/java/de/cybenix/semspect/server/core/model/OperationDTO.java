package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.context.operation.StatusEnum;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Mutable transfer object describing an operation: every field starts null, setters return this so
 * calls can be chained, and equality and hashing cover all seven fields.
 */
public class OperationDTO implements DataTransferObject
{
    private String operationId;
    private StatusEnum status;
    private String type;
    /**
     * Kept as a plain string; nothing here parses or validates the timestamp.
     */
    private String timestamp;

    private String description;

    private String error;

    private String log;


    public String getOperationId()
    {
        return operationId;
    }

    /**
     * Each setter returns this, allowing new OperationDTO().setOperationId("a").setType("t") in
     * one expression.
     */
    public OperationDTO setOperationId(String operationId)
    {
        this.operationId = operationId;
        return this;
    }

    public StatusEnum getStatus()
    {
        return status;
    }

    /**
     * Accepts null; equals then matches only another DTO whose status is also null.
     */
    public OperationDTO setStatus(StatusEnum status)
    {
        this.status = status;
        return this;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public OperationDTO setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
        return this;
    }

    public String getDescription()
    {
        return description;
    }

    public OperationDTO setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public String getError()
    {
        return error;
    }

    public OperationDTO setError(String error)
    {
        this.error = error;
        return this;
    }

    public String getLog()
    {
        return log;
    }

    public OperationDTO setLog(String log)
    {
        this.log = log;
        return this;
    }

    public String getType()
    {
        return type;
    }

    public OperationDTO setType(String type)
    {
        this.type = type;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        OperationDTO dto = (OperationDTO) o;
        // Field-by-field comparison that tolerates nulls through Objects.equals; status is
        // compared by reference with ==.
        return Objects.equals(operationId, dto.operationId) &&
               status == dto.status &&
               Objects.equals(type, dto.type) &&
               Objects.equals(timestamp, dto.timestamp) &&
               Objects.equals(description, dto.description) &&
               Objects.equals(error, dto.error) &&
               Objects.equals(log, dto.log);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same seven fields as equals, so changing any field after the DTO is put into
        // a hash-based set or map changes its hash and it can no longer be found there.
        return Objects.hash(operationId, status, type, timestamp, description, error, log);
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside quotes, e.g. operationId='null'.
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
