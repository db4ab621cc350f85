// A stand-in for iFlytek's SpeechError (the synthesizer stand-in never fails, so it hands back null).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
