/*
 * States of the splash CountdownTimer; pauseTimer moves it from START to PAUSE, and resume starts
 * it again.
 */
package com.lorvevia.union.ad;

public enum TimerState {
    START, PAUSE, FINISH
}
