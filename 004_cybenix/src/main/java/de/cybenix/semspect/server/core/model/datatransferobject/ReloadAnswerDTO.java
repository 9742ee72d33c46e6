/*
 * Wraps a target and a backend data version in a nested ReloadDTO, so the answer carries both
 * values inside one reload object. The static create builds both layers in one call; equality,
 * hashing and the text form of the outer object all delegate to the nested one.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nullable;

public class ReloadAnswerDTO implements DataTransferObject {

    private ReloadDTO reload;

    /**
     * Either argument may be null; the matching field in the nested object then stays null, and
     * two answers made with the same arguments are equal.
     */
    public static ReloadAnswerDTO create(@Nullable String target,
                                         @Nullable String backendDataVersion) {
        return new ReloadAnswerDTO().setReload(new ReloadDTO()
                .setTarget(target)
                .setBackendDataVersion(backendDataVersion));
    }

    public ReloadDTO getReload() {
        return reload;
    }

    public ReloadAnswerDTO setReload(final ReloadDTO reload) {
        this.reload = reload;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReloadAnswerDTO that = (ReloadAnswerDTO) o;
        return Objects.equals(reload, that.reload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reload);
    }

    @Override
    public String toString() {
        // Embeds the nested toString, e.g. ReloadAnswerDTO[reload=ReloadDTO[target='x',
        // backendDataVersion='null']] when the version is null, because string concatenation
        // renders null as the text null.
        return new StringJoiner(", ", ReloadAnswerDTO.class.getSimpleName() + "[", "]")
                .add("reload=" + reload)
                .toString();
    }

    /**
     * Fluent holder of the two reload values; its fields are package-private, so code in this
     * package can also read and set them directly.
     */
    public static class ReloadDTO implements DataTransferObject {
        String target;
        String backendDataVersion;

        public String getTarget() {
            return target;
        }

        public ReloadDTO setTarget(final String target) {
            this.target = target;
            return this;
        }

        public String getBackendDataVersion() {
            return backendDataVersion;
        }

        public ReloadDTO setBackendDataVersion(final String backendDataVersion) {
            this.backendDataVersion = backendDataVersion;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ReloadDTO reloadDTO = (ReloadDTO) o;
            // Both fields are compared null-safely, so two instances whose fields are all null are
            // equal.
            return Objects.equals(target, reloadDTO.target) && Objects.equals(backendDataVersion, reloadDTO.backendDataVersion);
        }

        @Override
        public int hashCode() {
            return Objects.hash(target, backendDataVersion);
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", ReloadDTO.class.getSimpleName() + "[", "]")
                    .add("target='" + target + "'")
                    .add("backendDataVersion='" + backendDataVersion + "'")
                    .toString();
        }
    }
}
