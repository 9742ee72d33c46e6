/*
 * Wraps one SectionBuilder's compress call as a Runnable so that
 * DictionaryBuilder.compressSections can run several sections on an executor.
 */
package de.cybenix.dictionary;

import de.cybenix.dictionary.section.SectionBuilder;

class SectionCompressionTask implements Runnable {

  final SectionBuilder section;

  public SectionCompressionTask(SectionBuilder section) {
    this.section = section;
  }

  @Override
  public void run() {
    section.compress();
  }
}
