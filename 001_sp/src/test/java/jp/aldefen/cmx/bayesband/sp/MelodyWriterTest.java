/*
 * Drives a MelodyWriter directly through execute with hand-made note events and checks the
 * probabilities it leaves in the example representation. Each test gets a fresh representation,
 * since JUnit makes a new instance per test method.
 */
package jp.aldefen.cmx.bayesband.sp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.sound.midi.ShortMessage;

import jp.aldefen.cmx.amusaj.sp.MidiEventWithTicktime;
import jp.aldefen.cmx.amusaj.sp.SPElement;
import jp.aldefen.cmx.inference.MusicRepresentation;
import org.junit.Test;

public class MelodyWriterTest {
  MusicRepresentation mr = MelodyWriterExample.representation();

  void play(MelodyWriter writer, int command, int channel, int note, int velocity, int slot)
      throws Exception {
    // Slot s becomes tick s*120, so the event lands in slot s.
    writer.execute(new SPElement[]{new MidiEventWithTicktime(
        new ShortMessage(command, channel, note, velocity), slot * 120)}, null);
  }

  MusicRepresentation.MusicElement melody(int index) {
    return mr.getMusicElement("melody", index);
  }

  @Test
  public void aSoundingNoteSetsEvidenceAndInfersTheNextSlotAndMeasure() throws Exception {
    play(new MelodyWriter(mr), ShortMessage.NOTE_ON, 9, 62, 100, 5);
    assertEquals(1, melody(5).getProb(2), 0);
    // Inference only runs forward, so the slot before stays unset.
    assertFalse(melody(4).set());
    // Note 62 is pitch class 2, D; from D, D# is a semitone step weighing 4 of a row total of 25.
    assertEquals(4 / 25.0, melody(6).getProb(3), 1e-9);
    assertFalse(mr.getMusicElement("chord", 7).set());
    // Slot 5 lies in chord element 1, so the next measure starts at slot 8; D is in Dm, G and
    // Bdim, giving 3*5+4*1 = 19 and Dm 5/19.
    assertEquals(5 / 19.0, mr.getMusicElement("chord", 8).getProb(1), 1e-9);
  }

  @Test
  public void theLogPrintsTheNoteAndWhatFollows() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try {
      play(new MelodyWriter(mr, true), ShortMessage.NOTE_ON, 0, 60, 90, 0);
    } finally {
      System.setOut(out);
    }
    String[] lines = log.toString().split("\\R");
    assertEquals(3, lines.length);
    assertEquals("0, 60, 90", lines[0]);
    // From C: C 2/25, C# and D 4/25, D# 1/25, and B, a semitone below, 4/25.
    assertTrue(lines[1], lines[1].matches("C:0.08, C#:0.16, D:0.16, D#:0.04, (.*, ){7}B:0.16"));
    assertTrue(lines[2], lines[2].matches("C:" + 5 / 19.0 + ", Dm:" + 1 / 19.0 + ", (.*, ){4}Bdim:.*"));
  }

  @Test
  public void evidenceIsKeptAndNothingIsInferredPastTheEnd() throws Exception {
    MelodyWriter writer = new MelodyWriter(mr, true);
    play(writer, ShortMessage.NOTE_ON, 0, 64, 100, 6);
    play(writer, ShortMessage.NOTE_ON, 0, 62, 100, 5);
    assertEquals(1, melody(6).getProb(4), 0);
    // Slot 15 is the last, so the next melody slot and next measure would both be slot 16 and
    // nothing is inferred.
    play(writer, ShortMessage.NOTE_ON, 0, 65, 100, 15);
    assertEquals(1, melody(15).getProb(5), 0);
  }

  @Test
  public void noteOffsAndSilentNotesAreIgnored() throws Exception {
    MelodyWriter writer = new MelodyWriter(mr);
    play(writer, ShortMessage.NOTE_OFF, 0, 60, 100, 0);
    play(writer, ShortMessage.NOTE_ON, 0, 60, 0, 0);
    assertFalse(melody(0).set() || melody(1).set());
  }
}
