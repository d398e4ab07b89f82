/*
 * Pairs a MIDI message with its tick, passing the tick to MidiEvent and also keeping it in the
 * public field music_position.
 */
package jp.aldefen.cmx.amusaj.sp;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

public class MidiEventWithTicktime extends MidiEvent implements SPElement {
  /** Position in the music, in ticks. */
  public long music_position;

  public MidiEventWithTicktime(MidiMessage message, long music_position) {
    super(message, music_position);
    this.music_position = music_position;
  }
}
