/*
 * Turns accelerometer and magnetometer readings into yaw, pitch and roll in whole degrees. The
 * constructor registers this listener for every magnetic and acceleration sensor found. Each event
 * replaces the stored vector for its type, recomputes the rotation matrix and orientation, and
 * writes the three angles to a TextView. The getters return the last computed orientation, which
 * stays at zero until the first event, and disableTiltSensor removes all registrations.
 */
package zaltaro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import java.util.List;

public class TiltMagneticSensor implements SensorEventListener {

	//回転角はgetRotationMatrix、remapCoordinateSystem、getOrientationの後に
	//変数orientationValues[]に格納される

	private MainActivity clientActivity;
	private TextView logText;

	/**
	 * getRotationMatrix and remapCoordinateSystem accept 9 or 16 elements; 16 holds a 4x4 matrix.
	 */
	private static final int MATRIX_SIZE = 16;
	private float[] inR = new float[MATRIX_SIZE];
	private float[] outR = new float[MATRIX_SIZE];
	private float[] inclinationMatrix = new float[MATRIX_SIZE];
	private float[] orientationValues = new float[3];
	private float[] magneticValues = new float[3];
	private float[] accelerometerValues = new float[3];


	private SensorManager sensorManager;

	private boolean mIsMagSensor = false;
	private boolean mIsAccSensor = false;

	public TiltMagneticSensor(MainActivity main) {
		this.clientActivity = main;
		this.sensorManager = (SensorManager)main.getSystemService(Context.SENSOR_SERVICE);
		this.enableTiltSensor();
	}
	/**
	 * Must be called before any sensor event arrives, because onSensorChanged writes to logText on
	 * every computed orientation.
	 */
	public void receiveTestTextView(TextView textView) {
		this.logText = textView;
	}

	public void enableTiltSensor() {
		// Every sensor of either type is registered, not only the default one, at the UI rate. The
		// flags record that at least one registration happened.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
				mIsMagSensor = true;
			}
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
				mIsAccSensor = true;
			}
		}
	}

	public void disableTiltSensor() {
		// unregisterListener(this) removes every registration at once. The flags skip the call
		// when nothing was registered.
		if (mIsMagSensor || mIsAccSensor) {
			sensorManager.unregisterListener(this);
			mIsMagSensor = false;
			mIsAccSensor = false;
		}
	}
	public double getCurrentYaw() {
		return radianToDegree(orientationValues[0]);
	}
	public double getCurrentPitch() {
		return radianToDegree(orientationValues[1]);
	}
	public double getCurrentRoll() {
		return radianToDegree(orientationValues[2]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// センサの状態取得
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
			return;

		// センサのタイプごとに処理を分ける
		switch (event.sensor.getType()) {
			case Sensor.TYPE_MAGNETIC_FIELD:
				// Cloned because the framework may reuse the event's values array for later
				// events.
				magneticValues = event.values.clone();
				break;
			case Sensor.TYPE_ACCELEROMETER:
				accelerometerValues = event.values.clone();
				break;
			default:
				break;
		}

		// Both arrays are allocated at construction and only ever replaced by clones, so this
		// holds from the first event on, even while one of them still holds its initial zeros.
		if(magneticValues != null &&
				accelerometerValues != null){

			SensorManager.getRotationMatrix(inR, inclinationMatrix, accelerometerValues, magneticValues);
			// Mapping X to X and Y to Y leaves the device axes unchanged, so outR matches inR.
			SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
			// orientationValues receives azimuth, pitch and roll in radians, in that order, which
			// the getters convert to degrees.
			SensorManager.getOrientation(outR, orientationValues);

			logText.setText("Z azmuth: " + String.valueOf(this.radianToDegree(orientationValues[0])) + "\n" +
							"X  pitch: " + String.valueOf(this.radianToDegree(orientationValues[1])) + "\n" +
							"Y   roll: " + String.valueOf(this.radianToDegree(orientationValues[2])) + "\n");
		}
	}

	private int radianToDegree(float rad) {
		// Floors rather than rounds. For example, -0.5 rad is -28.65 degrees and becomes -29,
		// while 0.5 rad is 28.65 and becomes 28.
		return (int) Math.floor( Math.toDegrees(rad) );
	}
}
