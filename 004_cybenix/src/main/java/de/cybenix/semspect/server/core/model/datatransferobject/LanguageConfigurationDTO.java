/*
 * Carries one frontend language string and a list of data language strings, with chained setters.
 * equals and hashCode cover both fields, using Objects.equals and Objects.hash, so the order of
 * entries in dataLanguage counts. Both fields stay null until set, and null compares equal to
 * null. The list is stored by reference, not copied, so caller changes to it affect equality.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.List;
import java.util.Objects;

/**
 * Internal representation for language configurations
 */
public class LanguageConfigurationDTO implements DataTransferObject {

    private String frontendLang;
    private List<String> dataLanguage;

    public LanguageConfigurationDTO setFrontendLang(String frontendLang) {
        this.frontendLang = frontendLang;
        return this;
    }

    public LanguageConfigurationDTO setDataLanguage(List<String> dataLanguage) {
        this.dataLanguage = dataLanguage;
        return this;
    }

    public String getFrontendLang() {
        return frontendLang;
    }

    public List<String> getDataLanguage() {
        return dataLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LanguageConfigurationDTO dto = (LanguageConfigurationDTO) o;
        return Objects.equals(frontendLang, dto.frontendLang) &&
                Objects.equals(dataLanguage, dto.dataLanguage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(frontendLang, dataLanguage);
    }

    @Override
    public String toString() {
        return "LanguageConfigurationDTO{" +
                "frontendLang='" + frontendLang + '\'' +
                ", dataLanguage=" + dataLanguage +
                '}';
    }
}
