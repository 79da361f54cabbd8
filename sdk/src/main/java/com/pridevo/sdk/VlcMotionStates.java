/*
 * Motion states reported to IVlcMotionEvents.onMotionDetected.
 */
package com.pridevo.sdk;

public enum VlcMotionStates {
    vlcMotionStationary,
    vlcMotionWalking,
    vlcMotionRunning,
    vlcMotionCycling,
    vlcMotionAutomotive
}
