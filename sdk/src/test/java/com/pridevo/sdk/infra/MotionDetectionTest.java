package com.pridevo.sdk.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pridevo.sdk.IVlcMotionEvents;
import com.pridevo.sdk.IVlcSDK;
import com.pridevo.sdk.SdkFixture;
import com.pridevo.sdk.VlcMotionStates;
import com.pridevo.sdk.VlcSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** Motion detection reports the device's motion to the registered receivers. */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionTest {

    /**
     * Keeps every delivered state in order, so a test can count the calls each receiver got.
     */
    static class MotionRecorder implements IVlcMotionEvents {
        final List<VlcMotionStates> states = new ArrayList<VlcMotionStates>();

        @Override
        public void onMotionDetected(VlcMotionStates state) {
            states.add(state);
        }
    }

    /** The device's sensors, which the test can then move. */
    private static ShadowSensorManager sensors(boolean significantMotion) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // Without this sensor, startSignificantDetection refuses receivers, as the last test
        // checks.
        if (significantMotion) {
            shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        }
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        return shadow;
    }

    /**
     * Each call makes every registered receiver hear one state, as the counts asserted below show.
     */
    private static void accuracyChanges(ShadowSensorManager sensors) {
        SensorEventListener listener = sensors.getListeners().get(0);
        listener.onAccuracyChanged(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
    }

    @Test
    public void receiversHearWalkingUntilTheyStop() throws Exception {
        IVlcSDK sdk = VlcSDK.getObj();
        SdkFixture.start();
        ShadowSensorManager sensors = sensors(true);
        MotionRecorder first = new MotionRecorder();
        MotionRecorder second = new MotionRecorder();

        sdk.motionStartDetection(first);
        sdk.motionStartDetection(second);
        accuracyChanges(sensors);
        // The first receiver stops between the two changes, so it holds one state, while the
        // second, still registered, holds two.
        sdk.motionStopDetection(first);
        accuracyChanges(sensors);

        assertEquals(1, first.states.size());
        assertEquals(VlcMotionStates.vlcMotionWalking, first.states.get(0));
        assertEquals(2, second.states.size());
    }

    /**
     * Each receiver stops itself inside its own callback, so delivery must go on while the
     * receiver list changes under it.
     */
    @Test
    public void aReceiverMayStopInItsOwnCallback() {
        VlcSDK.setContext(RuntimeEnvironment.getApplication());
        ShadowSensorManager sensors = sensors(true);
        VlcMotionDetection detection = new VlcMotionDetection();
        List<MotionRecorder> once = new ArrayList<MotionRecorder>();
        // There are two receivers so that removing the first during delivery must neither skip nor
        // break the second.
        for (int i = 0; i < 2; i++) {
            MotionRecorder receiver = new MotionRecorder() {
                @Override
                public void onMotionDetected(VlcMotionStates state) {
                    super.onMotionDetected(state);
                    detection.stopSignificantDetection(this);
                }
            };
            once.add(receiver);
            detection.startSignificantDetection(receiver);
        }

        accuracyChanges(sensors);
        // The second change checks that receivers which stopped themselves hear nothing more.
        accuracyChanges(sensors);

        assertEquals(1, once.get(0).states.size());
        assertEquals(1, once.get(1).states.size());
    }

    @Test
    public void withoutASignificantMotionSensorReceiversAreRefused() {
        VlcSDK.setContext(RuntimeEnvironment.getApplication());
        ShadowSensorManager sensors = sensors(false);
        VlcMotionDetection detection = new VlcMotionDetection();
        MotionRecorder receiver = new MotionRecorder();

        // A refused receiver gets false and then never hears a state, even when accuracy changes.
        assertFalse(detection.startSignificantDetection(receiver));
        accuracyChanges(sensors);
        assertTrue(receiver.states.isEmpty());
    }
}
