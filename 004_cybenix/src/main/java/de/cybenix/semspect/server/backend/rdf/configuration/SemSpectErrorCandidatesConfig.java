/*
 * Plain settings holder made of an enable switch, which is off by default, two fractional
 * thresholds and a minimum sample size. Each value has a getter and a setter, and none of the
 * setters checks what it is given.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

public class SemSpectErrorCandidatesConfig {
   private boolean enabled = false;
   /**
    * The defaults are 0.9 and 0.05; the setters accept any double, including values outside 0 to
    * 1.
    */
   private double thresholdIfUsageHigherThenAssertionRequired = .9;
   private double thresholdIfUsageLowerThenAssertionRedundant = .05;
   /**
    * Zero by default; negative values are accepted too.
    */
   private int minimumRequiredSampleSize = 0;

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public double getThresholdIfUsageHigherThenAssertionRequired() {
      return thresholdIfUsageHigherThenAssertionRequired;
   }

   public void setThresholdIfUsageHigherThenAssertionRequired(
         double thresholdIfUsageHigherThenAssertionRequired) {
      this.thresholdIfUsageHigherThenAssertionRequired = thresholdIfUsageHigherThenAssertionRequired;
   }

   public double getThresholdIfUsageLowerThenAssertionRedundant() {
      return thresholdIfUsageLowerThenAssertionRedundant;
   }

   public void setThresholdIfUsageLowerThenAssertionRedundant(
         double thresholdIfUsageLowerThenAssertionRedundant) {
      this.thresholdIfUsageLowerThenAssertionRedundant = thresholdIfUsageLowerThenAssertionRedundant;
   }

   public int getMinimumRequiredSampleSize() {
      return minimumRequiredSampleSize;
   }

   public void setMinimumRequiredSampleSize(int minimumRequiredSampleSize) {
      this.minimumRequiredSampleSize = minimumRequiredSampleSize;
   }
}
