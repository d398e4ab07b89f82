/*
 * Turns incoming MIDI note-ons into melody evidence for a MusicRepresentation. Each note-on is
 * mapped from its music position to a slot index, and its pitch class is set as evidence there
 * before the representation is updated. With logging on, it prints the event, the next slot's 12
 * melody probabilities and the next measure's 7 chord probabilities.
 */
package jp.aldefen.cmx.bayesband.sp;

import javax.sound.midi.ShortMessage;

import jp.aldefen.cmx.amusaj.filewrappers.TimeSeriesCompatible;
import jp.aldefen.cmx.amusaj.sp.MidiEventWithTicktime;
import jp.aldefen.cmx.amusaj.sp.SPElement;
import jp.aldefen.cmx.amusaj.sp.SPModule;
import jp.aldefen.cmx.inference.MusicRepresentation;

public class MelodyWriter extends SPModule {
  private MusicRepresentation mr;
  private boolean writeLog;
  
  public MelodyWriter(MusicRepresentation mr){
    this(mr, false);
  }
  public MelodyWriter(MusicRepresentation mr, boolean writeLog){
    this.mr = mr;
    this.writeLog = writeLog;
  }
  public void execute(SPElement[] in,
      TimeSeriesCompatible<SPElement>[] timeSeries)
          throws InterruptedException {
    MidiEventWithTicktime event = (MidiEventWithTicktime)in[0];
    byte[] message = event.getMessage().getMessage();
    // A note-on with velocity 0 acts as a note-off, so it adds no evidence.
    if ((message[0] & 0xf0) == ShortMessage.NOTE_ON && message[2]>0){
      int index = mr.getIndex(event.music_position);
      MusicRepresentation.MusicElement me = mr.getMusicElement("melody", index);
      // Note 61 gives pitch class 61 % 12 = 1.
      me.setEvidence(message[1] % 12);
      mr.update("melody", index);
      if (writeLog){
        // Total slots are division × measure count, so index + 1 must stay below that.
        if (index + 1 < mr.getDivision() * mr.getMeasureNum()){
          System.out.println(event.music_position + ", " + message[1] + ", " + message[2]);
          me = mr.getMusicElement("melody", index + 1);
          // Probabilities print only when set() is true for that element.
          if (me.set()) {
            for (int i = 0; i < 11; i++) {
              System.out.print(me.getLabel(i) + ":" + me.getProb(i) + ", ");
            }
            System.out.print(me.getLabel(11) + ":" + me.getProb(11));
            System.out.println();
          }
        }
        // first index of the following measure
        int nextMeasure = ((index / mr.getDivision()) + 1) * mr.getDivision();
        // With division 4 and index 5, nextMeasure is 8.
        if (nextMeasure < mr.getDivision() * mr.getMeasureNum()) {
          me = mr.getMusicElement("chord", nextMeasure);
          if (me.set()) {
            for (int i = 0; i < 6; i++) {
              System.out.print(me.getLabel(i) + ":" + me.getProb(i) + ", ");
            }
            System.out.print(me.getLabel(6) + ":" + me.getProb(6));
          }
          System.out.println();
        }      
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<SPElement>[] getInputClasses() {
    // Takes one MIDI event stream and, as getOutputClasses shows, emits nothing.
    return new Class[]{MidiEventWithTicktime.class};
  }
  @SuppressWarnings("unchecked")
  @Override
  public Class<SPElement>[] getOutputClasses() {
    return new Class[0];
  }

}
