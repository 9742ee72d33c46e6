/*
 * Holds the two compression modes DictionaryBuilder.reorganize applies when merging sections: one
 * for IRI sections and one for string literals. Both default to plain front coding.
 */
package de.cybenix.dictionary;

import de.cybenix.dictionary.section.CompressionMode;

public class EncodingSettings {

  private CompressionMode iriEncoding = CompressionMode.PLAIN_FRONT_CODING;
  private CompressionMode stringEncoding = CompressionMode.PLAIN_FRONT_CODING;

  public CompressionMode getIriEncoding() {
    return iriEncoding;
  }

  public void setIriEncoding(CompressionMode iriEncoding) {
    this.iriEncoding = iriEncoding;
  }

  public CompressionMode getStringEncoding() {
    return stringEncoding;
  }

  public void setStringEncoding(CompressionMode stringEncoding) {
    this.stringEncoding = stringEncoding;
  }
}
