/*
 * Holds the MIDI sequence built by SCCDataSet; only code in this package can create one.
 */
package jp.aldefen.cmx.filewrappers;

import javax.sound.midi.Sequence;

/** The music of an {@link SCCDataSet}, as a MIDI sequence. */
public class SCCXMLWrapper {
  private Sequence sequence;

  SCCXMLWrapper(Sequence sequence) {
    this.sequence = sequence;
  }

  public Sequence getSequence() {
    return sequence;
  }
}
