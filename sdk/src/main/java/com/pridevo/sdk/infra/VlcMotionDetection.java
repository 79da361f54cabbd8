/*
 * Turns device motion sensor signals into motion states for registered receivers. The constructor
 * arms the significant-motion trigger sensor, reporting automotive and re-arming after each
 * trigger. It also registers a linear acceleration listener whose accuracy changes are reported as
 * walking. Sensors are set up once in the constructor, while receivers can join and leave at any
 * time, though only when the significant-motion sensor exists.
 */
package com.pridevo.sdk.infra;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.pridevo.sdk.IVlcMotionEvents;
import com.pridevo.sdk.VlcMotionStates;
import com.pridevo.sdk.VlcSDK;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VlcMotionDetection implements IVlcMotionDetection {

	@Override
	public boolean startSignificantDetection(IVlcMotionEvents rcv) {
		// Without the significant-motion sensor no receiver can join, and false is returned.
		if (mSensor == null) {
			return false;
		}
		boolean registerDetection = false;
		try {
			// Returns false for a receiver that is already registered.
			registerDetection = mRcvs.add(rcv);
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"startSignificantDetection() " + th.getMessage());
		}
		return registerDetection;
	}

	@Override
	public void stopSignificantDetection(IVlcMotionEvents rcv) {
		try {
			mRcvs.remove(rcv);
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"stopSignificantDetection() " + th.getMessage());
		}
	}

	/**
	 * requestTriggerSensor and TriggerEventListener need this API level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	VlcMotionDetection() {
		Context context = VlcSDK.getContext();
		mSensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
		if (mSensor != null) {
			mTriggerEventListener = new TriggerEventListener() {
				@Override
				public void onTrigger(TriggerEvent event) {
					for (IVlcMotionEvents listener : mRcvs) {
						listener.onMotionDetected(VlcMotionStates.vlcMotionAutomotive);
					}
					// trigger sensors are one-shot, so re-arm for the next event
					mSensorMgr.requestTriggerSensor(mTriggerEventListener,
							mSensor);
				}
			};
			mSensorMgr.requestTriggerSensor(mTriggerEventListener, mSensor);
		}

		// Registered even when the trigger sensor is absent.
		mSensorAcl = mSensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		if (mSensorAcl != null) {
			mSensorEventListener = new SensorEventListener() {
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					for (IVlcMotionEvents listener : mRcvs) {
						listener.onMotionDetected(VlcMotionStates.vlcMotionWalking);
					}
				}

				@Override
				public void onSensorChanged(SensorEvent event) {
				}
			};
			mSensorMgr.registerListener(mSensorEventListener, mSensorAcl,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private SensorManager mSensorMgr;

	private Sensor mSensor;

	private Sensor mSensorAcl;

	private TriggerEventListener mTriggerEventListener;

	private SensorEventListener mSensorEventListener;

	// Copied on write, so a receiver may stop detection from its own callback.
	private Set<IVlcMotionEvents> mRcvs = new CopyOnWriteArraySet<IVlcMotionEvents>();

	private static String Tag = "VlcMotionDetection";
}
