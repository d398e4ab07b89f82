/*
 * Holds a grid of slots and named layers of probability elements linked by conditional tables.
 * Layers are added first, then dependencies between them; evidence is set on elements from
 * outside, and update carries one element's distribution one step forward to the next element of
 * each dependent layer, normalising the result.
 */
package jp.aldefen.cmx.inference;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A piece of {@code measureNum} measures of {@code division} slots each, with layers of elements
 * that hold a probability for each label of their layer.
 */
public class MusicRepresentation {
  private int measureNum;
  private int division;
  private int ticksPerSlot;
  private Map<String, Layer> layers = new HashMap<String, Layer>();

  public MusicRepresentation(int measureNum, int division, int ticksPerSlot) {
    this.measureNum = measureNum;
    this.division = division;
    this.ticksPerSlot = ticksPerSlot;
  }

  /** Adds a layer whose elements each span {@code slots} slots. */
  public void addMusicLayer(String name, String[] labels, int slots) {
    layers.put(name, new Layer(labels, slots));
  }

  /** Makes {@code child} depend on {@code parent}: table[a][c] is P(child = c | parent = a). */
  public void addDependency(String parent, String child, double[][] table) {
    // Both layers must already exist or this fails on null; the table needs one row per parent
    // label and one column per child label.
    layers.get(parent).children.put(layers.get(child), table);
  }

  public int getIndex(long music_position) {
    // With 120 ticks a slot, tick 600 is slot 5.
    return (int)(music_position / ticksPerSlot);
  }

  public MusicElement getMusicElement(String layer, int index) {
    return layers.get(layer).element(index);
  }

  /**
   * Infers, from the element of {@code layer} at {@code index}, the next element after it of each
   * layer that depends on it. Elements that hold evidence are kept.
   */
  public void update(String layer, int index) {
    MusicElement parent = getMusicElement(layer, index);
    if (!parent.set()) {
      return;
    }
    for (Map.Entry<Layer, double[][]> d : layers.get(layer).children.entrySet()) {
      int slots = d.getKey().slots;
      // First slot of the child element after the one holding index: for a chord layer of 4 slots
      // and index 5, (5/4+1)*4 = 8.
      int next = (index / slots + 1) * slots;
      // Nothing past the last slot is inferred; with 16 slots, index 15 gives 16 and is skipped.
      if (next >= division * measureNum) {
        continue;
      }
      MusicElement child = d.getKey().element(next);
      // Inferred elements are not evidence, so a later update overwrites them while evidence
      // stays.
      if (child.evidence) {
        continue;
      }
      double[][] table = d.getValue();
      double[] prob = new double[table[0].length];
      double sum = 0;
      for (int c = 0; c < prob.length; c++) {
        for (int a = 0; a < parent.prob.length; a++) {
          // Sums over the parent, prob[c] = sum of parent.prob[a]*table[a][c]; dividing by the
          // total makes the result sum to 1 even when table rows do not.
          prob[c] += parent.prob[a] * table[a][c];
        }
        sum += prob[c];
      }
      for (int c = 0; c < prob.length; c++) {
        prob[c] /= sum;
      }
      child.prob = prob;
    }
  }

  public int getDivision() {
    return division;
  }

  public int getMeasureNum() {
    return measureNum;
  }

  private class Layer {
    int slots;
    MusicElement[] elements;
    /** Each layer that depends on this one, with its table. */
    Map<Layer, double[][]> children = new LinkedHashMap<Layer, double[][]>();

    Layer(String[] labels, int slots) {
      this.slots = slots;
      // Rounds up so a last partial element still exists: 16 slots in elements of 4 give 4
      // elements, of 1 give 16.
      elements = new MusicElement[(division * measureNum + slots - 1) / slots];
      for (int i = 0; i < elements.length; i++) {
        elements[i] = new MusicElement(labels);
      }
    }

    MusicElement element(int index) {
      return elements[index / slots];
    }
  }

  public static class MusicElement {
    private String[] labels;
    private double[] prob;
    private boolean evidence;

    MusicElement(String[] labels) {
      this.labels = labels;
    }

    /** Makes label {@code k} certain. */
    public void setEvidence(int k) {
      prob = new double[labels.length];
      prob[k] = 1;
      evidence = true;
    }

    /** True once this element holds probabilities, given or inferred. */
    public boolean set() {
      return prob != null;
    }

    public String getLabel(int i) {
      return labels[i];
    }

    public double getProb(int i) {
      // prob stays null until evidence is set or inferred, so check set() first.
      return prob[i];
    }
  }
}
