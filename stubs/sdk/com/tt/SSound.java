// A stand-in for the SSound speech-scoring engine's native interface. The app never starts an
// SSound engine (scoring goes through com.xs.SingEngine); it only stops its engine handle 0, which
// names no engine, so the call answers -1 and does nothing.
package com.tt;

public class SSound {
	public static int ssound_stop(long engine) {
		return -1;
	}
}
