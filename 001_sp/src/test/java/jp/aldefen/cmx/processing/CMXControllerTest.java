/*
 * Checks that notes sent to a MidiEventSender pass, through a connected MidiOutputModule on the
 * shared controller's threads, to a receiver in the same order. The receiver helper is also used
 * by other tests to capture what an output module sends.
 */
package jp.aldefen.cmx.processing;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import jp.aldefen.cmx.amusaj.sp.MidiEventSender;
import jp.aldefen.cmx.amusaj.sp.MidiOutputModule;
import org.junit.Test;

public class CMXControllerTest {
  /** A receiver that puts what it is sent into {@code got}. */
  public static Receiver receiver(final BlockingQueue<MidiMessage> got) {
    return new Receiver() {
      public void send(MidiMessage message, long timeStamp) {
        got.add(message);
      }
      public void close() {
      }
    };
  }

  @Test
  public void notesFromASenderReachTheOutputsReceiverInOrder() throws Exception {
    BlockingQueue<MidiMessage> got = new LinkedBlockingQueue<MidiMessage>();
    MidiOutputModule out = new MidiOutputModule(receiver(got));
    CMXController cmx = CMXController.getInstance();
    MidiEventSender s = cmx.createMidiEventSender();
    cmx.addSPModule(s);
    cmx.addSPModule(out);
    cmx.connect(s, 0, out, 0);
    cmx.startSP();
    // All notes share tick 0, so their order comes only from the queues.
    for (int note = 60; note < 65; note++) {
      s.sendNoteOn(0, 1, note, 100);
    }
    for (int note = 60; note < 65; note++) {
      // A note not arriving within five seconds yields null, and the next line then fails with a
      // NullPointerException.
      ShortMessage m = (ShortMessage)got.poll(5, TimeUnit.SECONDS);
      assertEquals(ShortMessage.NOTE_ON, m.getCommand());
      assertEquals(1, m.getChannel());
      assertEquals(note, m.getData1());
      assertEquals(100, m.getData2());
    }
  }
}
