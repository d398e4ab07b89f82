/*
 * Base for modules that read one element from every input stream, run execute on them and write to
 * output streams. Streams are made lazily, one per class named by getInputClasses or
 * getOutputClasses, and connect makes one module's output slot the very queue another module
 * reads, so writing is delivering.
 */
package jp.aldefen.cmx.amusaj.sp;

import jp.aldefen.cmx.amusaj.filewrappers.TimeSeriesCompatible;

public abstract class SPModule {
  private TimeSeriesCompatible<SPElement>[] inputs;
  private TimeSeriesCompatible<SPElement>[] outputs;

  public abstract void execute(SPElement[] in,
      TimeSeriesCompatible<SPElement>[] timeSeries)
          throws InterruptedException;
  public abstract Class<SPElement>[] getInputClasses();
  public abstract Class<SPElement>[] getOutputClasses();

  /** Makes output {@code output} of this module the stream that input {@code input} of {@code to} reads. */
  public synchronized void connect(int output, SPModule to, int input) {
    // Assignment replaces the slot, so connecting one output twice leaves only the last target,
    // while several outputs may share one input; elements written before connecting stay in the
    // old queue.
    outputs()[output] = to.inputs()[input];
  }

  /** Takes one element from each input, then executes on them. */
  public void process() throws InterruptedException {
    TimeSeriesCompatible<SPElement>[] in = inputs();
    SPElement[] elements = new SPElement[in.length];
    for (int i = 0; i < in.length; i++) {
      // Blocks on each input in turn, so a run waits until every input has an element.
      elements[i] = in[i].take();
    }
    execute(elements, outputs());
  }

  private synchronized TimeSeriesCompatible<SPElement>[] inputs() {
    if (inputs == null) {
      inputs = streams(getInputClasses().length);
    }
    return inputs;
  }
  private synchronized TimeSeriesCompatible<SPElement>[] outputs() {
    if (outputs == null) {
      outputs = streams(getOutputClasses().length);
    }
    return outputs;
  }
  @SuppressWarnings("unchecked")
  private static TimeSeriesCompatible<SPElement>[] streams(int n) {
    TimeSeriesCompatible<SPElement>[] s = new TimeSeriesCompatible[n];
    for (int i = 0; i < n; i++) {
      s[i] = new TimeSeriesCompatible<SPElement>();
    }
    return s;
  }
}
