/*
 * Builds one part with one note and checks the track: resolution 480, then program change (192),
 * volume controller (176), note-on (144) and note-off (128), all on channel 1, at their ticks.
 */
package jp.aldefen.cmx.filewrappers;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class SCCDataSetTest {
  @Test
  public void aPartWithANoteBecomesASequence() throws Exception {
    SCCDataSet scc = new SCCDataSet(480);
    scc.addPart(0, 1, 5, 90).addNoteElement(480, 960, 62, 100, 10);
    Sequence sequence = scc.toWrapper().getSequence();
    assertEquals(480, sequence.getResolution());
    Track track = sequence.getTracks()[0];
    List<String> events = new ArrayList<String>();
    for (int i = 0; i < track.size(); i++) {
      MidiEvent e = track.get(i);
      // Skips the end-of-track meta event that every Java Sound track carries.
      if (e.getMessage() instanceof ShortMessage) {
        ShortMessage m = (ShortMessage)e.getMessage();
        events.add(m.getCommand() + " " + m.getChannel() + " " + m.getData1() + " "
            + m.getData2() + " @" + e.getTick());
      }
    }
    // The note-off keeps its own velocity 10.
    assertEquals(Arrays.asList("192 1 5 0 @0", "176 1 7 90 @0", "144 1 62 100 @480",
        "128 1 62 10 @960"), events);
  }
}
