/*
 * Callback that receives each detected motion state while motion detection runs.
 */
package com.pridevo.sdk;

public interface IVlcMotionEvents {
    void onMotionDetected(VlcMotionStates state);
}
