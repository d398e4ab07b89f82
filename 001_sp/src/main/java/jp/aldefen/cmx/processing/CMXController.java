/*
 * One shared controller that collects modules, wires them and starts each on its own looping
 * thread; it also plays the sequence held by an SCCXMLWrapper through one lazily opened Java Sound
 * sequencer.
 */
package jp.aldefen.cmx.processing;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

import jp.aldefen.cmx.amusaj.sp.MidiEventSender;
import jp.aldefen.cmx.amusaj.sp.MidiOutputModule;
import jp.aldefen.cmx.amusaj.sp.SPModule;
import jp.aldefen.cmx.filewrappers.SCCXMLWrapper;

public class CMXController {
  private static final CMXController instance = new CMXController();
  /** Modules added and not started yet. */
  private final List<SPModule> modules = new ArrayList<SPModule>();
  private Sequencer sequencer;

  public static CMXController getInstance() {
    return instance;
  }

  public MidiEventSender createMidiEventSender() {
    return new MidiEventSender();
  }

  /** An output module on the default MIDI receiver, the JDK's synthesizer. */
  public MidiOutputModule createMidiOut() {
    try {
      return new MidiOutputModule(MidiSystem.getReceiver());
    } catch (MidiUnavailableException e) {
      throw new IllegalStateException(e);
    }
  }

  public synchronized void addSPModule(SPModule module) {
    modules.add(module);
  }

  public void connect(SPModule from, int output, SPModule to, int input) {
    from.connect(output, to, input);
  }

  /** Runs each module added since the last start on a thread of its own. */
  public synchronized void startSP() {
    for (final SPModule module : modules) {
      // Each thread calls process until interrupted, which ends it quietly; the thread is named
      // after the module's class.
      Thread thread = new Thread(new Runnable() {
        public void run() {
          try {
            while (true) {
              module.process();
            }
          } catch (InterruptedException e) {
          }
        }
      }, module.getClass().getSimpleName());
      // Daemon threads do not keep the JVM alive, so a program must wait for output itself, as
      // MelodyWriterExample does.
      thread.setDaemon(true);
      thread.start();
    }
    // Clearing means a later startSP starts only modules added since, rather than starting those
    // already running again.
    modules.clear();
  }

  /** Sets the music of the wrapper on the sequencer, which plays on the default synthesizer. */
  public void smfread(SCCXMLWrapper scc) {
    try {
      // The sequencer is opened on the first call only and reused for each later sequence.
      if (sequencer == null) {
        sequencer = MidiSystem.getSequencer();
        sequencer.open();
      }
      sequencer.setSequence(scc.getSequence());
    } catch (MidiUnavailableException | InvalidMidiDataException e) {
      throw new IllegalStateException(e);
    }
  }

  public void playMusic() {
    // Needs smfread first, since the sequencer is null until then; playback always restarts from
    // tick 0.
    sequencer.setTickPosition(0);
    sequencer.start();
  }
}
