/*
 * Bundles server information for transfer: a version string, a DataSummaryDTO of counts, labels
 * and histograms, a feature map, a license map, third-party license text, and a StoreDTO. StoreDTO
 * adds a DetectDataChanges state to what BackendDataVersionDTO holds. Every setter stores the
 * value and returns this, so an instance is built in one chained expression. Only dataSummary
 * starts non-null. The other top-level fields stay null until they are set. Each equals/hashCode
 * pair covers the same fields, so equal objects always hash alike.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.AllowanceDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

public class InfoDTO implements DataTransferObject {

    private String backendVersion;
    /**
     * This field starts as an empty DataSummaryDTO, so getDataSummary returns non-null unless
     * setDataSummary(null) is called. The other five fields start null.
     */
    private DataSummaryDTO dataSummary = new DataSummaryDTO();
    private Map<String, AllowanceDTO> features;
    private Map<String, String> licenseInfo;
    private String thirdPartyLicenses;
    private StoreDTO store;

    public String getBackendVersion() {
        return backendVersion;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * InfoDTO().setBackendVersion(v).setStore(s).
     */
    public InfoDTO setBackendVersion(String backendVersion) {
        this.backendVersion = backendVersion;
        return this;
    }

    public DataSummaryDTO getDataSummary() {
        return dataSummary;
    }

    public InfoDTO setDataSummary(DataSummaryDTO dataSummary) {
        this.dataSummary = dataSummary;
        return this;
    }

    public Map<String, AllowanceDTO> getFeatures() {
        return features;
    }

    /**
     * The map reference is stored as given, not copied. Later changes the caller makes to it show
     * up here and in equals/hashCode.
     */
    public InfoDTO setFeatures(Map<String, AllowanceDTO> features) {
        this.features = features;
        return this;
    }

    public Map<String, String> getLicenseInfo() {
        return licenseInfo;
    }

    public InfoDTO setLicenseInfo(Map<String, String> licenseInfo) {
        this.licenseInfo = licenseInfo;
        return this;
    }

    public String getThirdPartyLicenses() {
        return thirdPartyLicenses;
    }

    public InfoDTO setThirdPartyLicenses(String thirdPartyLicenses) {
        this.thirdPartyLicenses = thirdPartyLicenses;
        return this;
    }

    public StoreDTO getStore() {
        return store;
    }

    public InfoDTO setStore(StoreDTO store) {
        this.store = store;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InfoDTO dto = (InfoDTO) o;

        if (!Objects.equals(backendVersion, dto.backendVersion)) {
            return false;
        }
        if (!Objects.equals(dataSummary, dto.dataSummary)) {
            return false;
        }
        if (!Objects.equals(features, dto.features)) {
            return false;
        }
        if (!Objects.equals(licenseInfo, dto.licenseInfo)) {
            return false;
        }
        if (!Objects.equals(store, dto.store)) {
            return false;
        }
        return Objects.equals(thirdPartyLicenses, dto.thirdPartyLicenses);
    }

    @Override
    public int hashCode() {
        // Builds the usual 31-based polynomial over the same six fields that equals uses, in a
        // fixed order. A null field contributes 0. If every field were null the result would be 0:
        // each step computes 31 * 0 + 0.
        int result = backendVersion != null ? backendVersion.hashCode() : 0;
        result = 31 * result + (dataSummary != null ? dataSummary.hashCode() : 0);
        result = 31 * result + (features != null ? features.hashCode() : 0);
        result = 31 * result + (licenseInfo != null ? licenseInfo.hashCode() : 0);
        result = 31 * result + (store != null ? store.hashCode() : 0);
        result = 31 * result + (thirdPartyLicenses != null ? thirdPartyLicenses.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InfoDTO{" +
                "backendVersion='" + backendVersion + '\'' +
                ", dataSummary=" + dataSummary +
                ", features=" + features +
                ", licenseInfo=" + licenseInfo +
                ", thirdPartyLicenses='" + thirdPartyLicenses + '\'' +
                ", store='" + store + '\'' +
                '}';
    }

    /**
     * Holds three counts, which default to 0, three strings, which default to null, and a
     * histogram collection, which starts as an empty ArrayList.
     */
    public static class DataSummaryDTO implements DataTransferObject {
        private long numberOfObjects;
        private long numberOfRelations;
        private long numberOfCategories;
        private String version;
        private String label;
        private String description;
        private Collection<HistogramDTO> histograms = new ArrayList<>();

        public long getNumberOfObjects() {
            return numberOfObjects;
        }

        public DataSummaryDTO setNumberOfObjects(long numberOfObjects) {
            this.numberOfObjects = numberOfObjects;
            return this;
        }

        public long getNumberOfRelations() {
            return numberOfRelations;
        }

        public DataSummaryDTO setNumberOfRelations(long numberOfRelations) {
            this.numberOfRelations = numberOfRelations;
            return this;
        }

        public long getNumberOfCategories() {
            return numberOfCategories;
        }

        public DataSummaryDTO setNumberOfCategories(long numberOfCategories) {
            this.numberOfCategories = numberOfCategories;
            return this;
        }

        public String getVersion() {
            return version;
        }

        public DataSummaryDTO setVersion(String version) {
            this.version = version;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public DataSummaryDTO setLabel(String label) {
            this.label = label;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public DataSummaryDTO setDescription(String description) {
            this.description = description;
            return this;
        }

        public Collection<HistogramDTO> getHistograms() {
            return histograms;
        }

        /**
         * Replaces the whole collection. equals then compares it with the collection's own equals,
         * so for a list the order of histograms counts.
         */
        public DataSummaryDTO setHistograms(Collection<HistogramDTO> histograms) {
            this.histograms = histograms;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DataSummaryDTO dto = (DataSummaryDTO) o;

            if (numberOfObjects != dto.numberOfObjects) {
                return false;
            }
            if (numberOfRelations != dto.numberOfRelations) {
                return false;
            }
            if (numberOfCategories != dto.numberOfCategories) {
                return false;
            }
            if (!Objects.equals(version, dto.version)) {
                return false;
            }
            if (!Objects.equals(label, dto.label)) {
                return false;
            }
            if (!Objects.equals(description, dto.description)) {
                return false;
            }
            return Objects.equals(histograms, dto.histograms);
        }

        @Override
        public int hashCode() {
            // Objects.hash boxes the longs and hashes the same seven fields that equals compares.
            return Objects.hash(numberOfObjects, numberOfRelations, numberOfCategories, version, label, description, histograms);
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", DataSummaryDTO.class.getSimpleName() + "[", "]")
                    .add("numberOfObjects=" + numberOfObjects)
                    .add("numberOfRelations=" + numberOfRelations)
                    .add("numberOfCategories=" + numberOfCategories)
                    .add("version='" + version + "'")
                    .add("label='" + label + "'")
                    .add("description='" + description + "'")
                    .add("histograms=" + histograms)
                    .toString();
        }
    }

    /**
     * Adds a DetectDataChanges state to the data held by BackendDataVersionDTO. That state is null
     * until setDetectDataChanges is called.
     */
    public static class StoreDTO extends BackendDataVersionDTO implements DataTransferObject {

        private DetectDataChanges detectDataChanges;

        public DetectDataChanges getDetectDataChanges() {
            return detectDataChanges;
        }

        public StoreDTO setDetectDataChanges(DetectDataChanges detectDataChanges) {
            this.detectDataChanges = detectDataChanges;
            return this;
        }

        @Override
        public StoreDTO setBackendDataVersion(String dataVersion) {
            super.setBackendDataVersion(dataVersion);
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            StoreDTO dto = (StoreDTO) o;
            return getDetectDataChanges() == dto.getDetectDataChanges();
        }

        @Override
        public int hashCode() {
            // Folds the superclass hash together with the enum value, matching the two parts that
            // equals checks.
            return Objects.hash(super.hashCode(), getDetectDataChanges());
        }

        /**
         * The three states a StoreDTO can report for detectDataChanges.
         */
        public enum DetectDataChanges implements DataTransferObject {
            ENABLED,
            DISABLED,
            UNAVAILABLE
        }
    }
}
