package jp.aldefen.cmx.amusaj.sp;

/** What signal-processing modules pass on from an output to a connected input. */
public interface SPElement {
}
