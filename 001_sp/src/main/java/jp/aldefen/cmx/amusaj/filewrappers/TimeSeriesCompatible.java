package jp.aldefen.cmx.amusaj.filewrappers;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A stream of elements in the order they were written; a module's output and the input connected
 * to it are the same stream.
 */
public class TimeSeriesCompatible<D> extends LinkedBlockingQueue<D> {
}
