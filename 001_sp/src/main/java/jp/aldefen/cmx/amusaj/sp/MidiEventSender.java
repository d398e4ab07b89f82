/*
 * Queues note-on events handed in from any thread and, each time the module runs, moves the oldest
 * one to output 0, so events leave in the order they were sent. Having no inputs, process calls
 * execute at once, and the wait for an event happens inside it on the private queue.
 */
package jp.aldefen.cmx.amusaj.sp;

import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;

import jp.aldefen.cmx.amusaj.filewrappers.TimeSeriesCompatible;

/** A module with no input that writes the events sent to it on its one output. */
public class MidiEventSender extends SPModule {
  private final LinkedBlockingQueue<MidiEventWithTicktime> events =
      new LinkedBlockingQueue<MidiEventWithTicktime>();

  public void sendNoteOn(long position, int channel, int note, int velocity) {
    try {
      events.add(new MidiEventWithTicktime(
          new ShortMessage(ShortMessage.NOTE_ON, channel, note, velocity), position));
    } catch (InvalidMidiDataException e) {
      // Channel, note or velocity values out of MIDI range make ShortMessage throw; the error is
      // rethrown unchecked and nothing is queued.
      throw new IllegalArgumentException(e);
    }
  }

  public void execute(SPElement[] in,
      TimeSeriesCompatible<SPElement>[] timeSeries)
          throws InterruptedException {
    MidiEventWithTicktime event = events.take();
    timeSeries[0].add(event);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<SPElement>[] getInputClasses() {
    return new Class[0];
  }
  @SuppressWarnings("unchecked")
  @Override
  public Class<SPElement>[] getOutputClasses() {
    return new Class[]{MidiEventWithTicktime.class};
  }
}
