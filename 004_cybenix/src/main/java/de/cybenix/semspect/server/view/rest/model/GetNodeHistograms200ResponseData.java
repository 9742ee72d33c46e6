/*
 * Wraps a list of HistogramDTO objects under the JSON key histograms. It offers a fluent setter
 * and an add method that creates the list on first use, and bases equals, hashCode and toString on
 * that one list.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

@JsonTypeName("getNodeHistograms_200_response_data")
public class GetNodeHistograms200ResponseData {

  @JsonProperty("histograms")
  @Valid
  private List<HistogramDTO> histograms = null;

  public GetNodeHistograms200ResponseData histograms(List<HistogramDTO> histograms) {
    this.histograms = histograms;
    return this;
  }

  public GetNodeHistograms200ResponseData addHistogramsItem(HistogramDTO histogramsItem) {
    // Creates the list on demand; an item added after histograms(list) goes into the caller's list
    // object.
    if (this.histograms == null) {
      this.histograms = new ArrayList<>();
    }
    this.histograms.add(histogramsItem);
    return this;
  }

  /**
   * Get histograms
   * @return histograms
  **/
  @Valid
  @Schema(name = "histograms", required = false)
  public List<HistogramDTO> getHistograms() {
    return histograms;
  }

  public void setHistograms(List<HistogramDTO> histograms) {
    this.histograms = histograms;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetNodeHistograms200ResponseData getNodeHistograms200ResponseData = (GetNodeHistograms200ResponseData) o;
    // Equal only when both lists are null, or both hold equal histograms in the same order.
    return Objects.equals(this.histograms, getNodeHistograms200ResponseData.histograms);
  }

  @Override
  public int hashCode() {
    return Objects.hash(histograms);
  }


  @Override
  public String toString() {

    String sb = "class GetNodeHistograms200ResponseData {\n" +
        "    histograms: " + toIndentedString(histograms) + "\n" +
        "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
