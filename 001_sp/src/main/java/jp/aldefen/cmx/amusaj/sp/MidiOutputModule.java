/*
 * Forwards the message of each incoming event to the receiver given at construction, one event per
 * run; with no outputs, execute ignores timeSeries.
 */
package jp.aldefen.cmx.amusaj.sp;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Receiver;

import jp.aldefen.cmx.amusaj.filewrappers.TimeSeriesCompatible;

/** A module that sends the message of each event on its one input to a receiver. */
public class MidiOutputModule extends SPModule {
  private Receiver receiver;

  public MidiOutputModule(Receiver receiver) {
    this.receiver = receiver;
  }

  public void execute(SPElement[] in,
      TimeSeriesCompatible<SPElement>[] timeSeries)
          throws InterruptedException {
    // A time stamp of -1 is the Java Sound value for none, so the message is not scheduled; an
    // input that is not a MidiEvent fails the cast.
    receiver.send(((MidiEvent)in[0]).getMessage(), -1);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<SPElement>[] getInputClasses() {
    return new Class[]{MidiEventWithTicktime.class};
  }
  @SuppressWarnings("unchecked")
  @Override
  public Class<SPElement>[] getOutputClasses() {
    return new Class[0];
  }
}
