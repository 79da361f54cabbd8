/*
 * Starts and stops significant-motion detection for a listener; start reports whether it
 * succeeded.
 */
package com.pridevo.sdk.infra;

import com.pridevo.sdk.IVlcMotionEvents;

public interface IVlcMotionDetection {
	boolean startSignificantDetection(
			IVlcMotionEvents vlcMotionEventsListener);

	void stopSignificantDetection(IVlcMotionEvents vlcMotionEventsListener);
}
