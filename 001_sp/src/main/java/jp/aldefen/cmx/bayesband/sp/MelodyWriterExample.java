/*
 * Builds a four-measure representation in which a melody note shapes the next melody slot and the
 * chord of the next measure, then streams the notes given as arguments through a sender into a
 * MelodyWriter.
 */
package jp.aldefen.cmx.bayesband.sp;

import jp.aldefen.cmx.amusaj.sp.MidiEventSender;
import jp.aldefen.cmx.inference.MusicRepresentation;
import jp.aldefen.cmx.processing.CMXController;

/**
 * Sends the notes given as arguments (up to 16) at successive slots of 4 measures of 4 slots to
 * a MelodyWriter that logs what the representation then expects.
 */
public class MelodyWriterExample {
  static final String[] MELODY = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
  static final String[] CHORD = {"C", "Dm", "Em", "F", "G", "Am", "Bdim"};
  static final int[][] CHORD_NOTES = {
    {0, 4, 7}, {2, 5, 9}, {4, 7, 11}, {5, 9, 0}, {7, 11, 2}, {9, 0, 4}, {11, 2, 5}
  };

  /** Melody favours steps to the next slot and, for the next measure, the chords that hold it. */
  static MusicRepresentation representation() {
    MusicRepresentation mr = new MusicRepresentation(4, 4, 120);
    mr.addMusicLayer("melody", MELODY, 1);
    mr.addMusicLayer("chord", CHORD, 4);
    double[][] step = new double[12][12];
    double[][] holds = new double[12][7];
    for (int a = 0; a < 12; a++) {
      for (int c = 0; c < 12; c++) {
        // Distance around the 12 pitch classes: for a=0, c=11, |a-c| is 11 and 12-11 gives 1, a
        // semitone.
        int d = Math.min(Math.abs(a - c), 12 - Math.abs(a - c));
        // Repeats weigh 2, steps of one or two semitones 4, anything else 1, so each row sums to
        // 2+4*4+7*1 = 25.
        step[a][c] = d == 0 ? 2 : d <= 2 ? 4 : 1;
      }
      for (int c = 0; c < 7; c++) {
        holds[a][c] = 1;
        for (int n : CHORD_NOTES[c]) {
          if (n == a) {
            // Pitch class a is in chord c; for a=0, C, F and Am weigh 5 and the rest 1, a row sum
            // of 19.
            holds[a][c] = 5;
          }
        }
      }
    }
    mr.addDependency("melody", "melody", step);
    mr.addDependency("melody", "chord", holds);
    return mr;
  }

  public static void main(String[] args) throws InterruptedException {
    MusicRepresentation mr = representation();
    CMXController cmx = CMXController.getInstance();
    MidiEventSender sender = cmx.createMidiEventSender();
    MelodyWriter writer = new MelodyWriter(mr, true);
    cmx.addSPModule(sender);
    cmx.addSPModule(writer);
    cmx.connect(sender, 0, writer, 0);
    cmx.startSP();
    for (int i = 0; i < args.length; i++) {
      // Argument i, a MIDI note number, goes out as a note-on on channel 0 at tick i*120, which at
      // 120 ticks a slot is slot i.
      sender.sendNoteOn(i * 120, 0, Integer.parseInt(args[i]), 100);
    }
    // The modules run on threads of their own; give the log time to print.
    Thread.sleep(1000);
  }
}
