/*
 * Collects parts of notes and turns them into a MIDI sequence at division ticks per quarter note,
 * one track per part. Parts come from addPart and are filled through the Part it returns;
 * toWrapper reads every part on each call.
 */
package jp.aldefen.cmx.filewrappers;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** Parts of notes, with {@code division} ticks a beat. */
public class SCCDataSet {
  private int division;
  private List<Part> parts = new ArrayList<Part>();

  public SCCDataSet(int division) {
    this.division = division;
  }

  public Part addPart(int serial, int channel, int program, int volume) {
    Part part = new Part(channel, program, volume);
    parts.add(part);
    return part;
  }

  /** Each part becomes a track: its program and volume at tick 0, then its notes on its channel. */
  public SCCXMLWrapper toWrapper() throws InvalidMidiDataException {
    Sequence sequence = new Sequence(Sequence.PPQ, division);
    for (Part part : parts) {
      Track track = sequence.createTrack();
      // Program change and controller 7, channel volume, both go at tick 0.
      track.add(part.event(ShortMessage.PROGRAM_CHANGE, part.program, 0, 0));
      track.add(part.event(ShortMessage.CONTROL_CHANGE, 7, part.volume, 0));
      for (int[] n : part.notes) {
        // Track.add keeps events in tick order, so notes may be added in any order; each note
        // becomes a note-on at its onset and a note-off at its offset carrying its own off
        // velocity.
        track.add(part.event(ShortMessage.NOTE_ON, n[2], n[3], n[0]));
        track.add(part.event(ShortMessage.NOTE_OFF, n[2], n[4], n[1]));
      }
    }
    return new SCCXMLWrapper(sequence);
  }

  public class Part {
    private int channel, program, volume;
    /** onset, offset, note, velocity, offVelocity */
    private List<int[]> notes = new ArrayList<int[]>();

    Part(int channel, int program, int volume) {
      this.channel = channel;
      this.program = program;
      this.volume = volume;
    }

    public void addNoteElement(int onset, int offset, int note, int velocity, int offVelocity) {
      notes.add(new int[]{onset, offset, note, velocity, offVelocity});
    }

    /**
     * Out-of-range channel or data values make ShortMessage throw InvalidMidiDataException, which
     * toWrapper passes on.
     */
    private MidiEvent event(int command, int data1, int data2, long tick)
        throws InvalidMidiDataException {
      return new MidiEvent(new ShortMessage(command, channel, data1, data2), tick);
    }
  }
}
