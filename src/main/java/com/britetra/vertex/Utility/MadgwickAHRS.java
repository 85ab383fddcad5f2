/*
 * Fuses gyroscope, accelerometer and optionally magnetometer readings into an orientation
 * quaternion with a Madgwick gradient-descent filter. The quaternion starts at identity (1, 0, 0,
 * 0). Each update reads it, adds the gyro-derived rate minus beta times a normalised correction
 * step, integrates over the given sample period and writes back a unit quaternion. Calls must come
 * in time order, one per sample, because each one builds on the previous estimate.
 */
package com.britetra.vertex.Utility;

import android.content.Context;
import android.widget.Toast;

//Madgwick filter과 6축 융합 센서
public class MadgwickAHRS {

    // Class Variables
    private float samplePeriod;
    private float beta;                         // algorithm gain beta
    /**
     * Stored as w, x, y, z, and each update replaces all four entries of this same array.
     */
    private float[] quaternion;    // output quaternion describing sensor relative to Earth

    // Getters and Setters
    public float getSamplePeriod() {  return this.samplePeriod;   }
    public void setSamplePeriod(final float samplePeriod) {    this.samplePeriod = samplePeriod;    }
    public float getBeta() {    return this.beta;   }
    public void setBeta(final float beta) {    this.beta = beta;   }
    /**
     * Returns the live array rather than a copy, so a caller holding it sees every later update,
     * and any write to it changes the filter state.
     */
    public float[] getQuaternion() {    return this.quaternion;   }

    // Constructor
    public MadgwickAHRS(final float samplePeriod) {
        this.samplePeriod = samplePeriod;
        // Default gain: sqrt(0.75), about 0.866, times 0.69813174 gives about 0.6046. A larger
        // beta pulls the estimate toward the measured directions faster, and a smaller one leans
        // more on the gyroscope.
        this.beta = ((float) Math.sqrt(0.75)) * 0.69813174F;
        this.quaternion = new float[4];

        this.quaternion[0] = 1f; this.quaternion[1] = 0f; this.quaternion[2] = 0f; this.quaternion[3] = 0f;
    }

    public MadgwickAHRS(final float samplePeriod, final float beta) {
        this.samplePeriod = samplePeriod;
        this.beta = beta;
        this.quaternion = new float[4];

        this.quaternion[0] = 1f; this.quaternion[1] = 0f; this.quaternion[2] = 0f; this.quaternion[3] = 0f;
    }

    // Public Methods
    public void update(final float Gx, final float Gy, final float Gz, final float Ax, final float Ay, final float Az, final float Mx, final float My, final float Mz, final float samplePeriod) {

        // Nine-axis update with the gyroscope in degrees per second. Accelerometer and
        // magnetometer may use any units, since both are normalised. The samplePeriod argument
        // shadows the field, so integration uses the value passed here.
        float q1 = this.quaternion[0];
        float q2 = this.quaternion[1];
        float q3 = this.quaternion[2];
        float q4 = this.quaternion[3];

        // Gyroscope degrees to radians
        final float gxRad = (float) (Gx * 0.017453292519943295);
        final float gyRad = (float) (Gy * 0.017453292519943295);
        final float gzRad = (float) (Gz * 0.017453292519943295);

        // Auxiliary variables
        float norm;
        float hx;
        float hy;

        float _2bx;
        float _2bz;

        float s1;
        float s2;
        float s3;
        float s4;

        float qDot1;
        float qDot2;
        float qDot3;
        float qDot4;

        // Auxiliary variables
        final float _2q1mx;
        final float _2q1my;
        final float _2q1mz;
        final float _2q2mx;
        final float _4bx;
        final float _4bz;

        // Products of the current quaternion components, computed once and reused in the long
        // gradient expressions below.
        final float _2q1 = 2f * q1;
        final float _2q2 = 2f * q2;
        final float _2q3 = 2f * q3;
        final float _2q4 = 2f * q4;
        final float _2q1q3 = 2f * q1 * q3;
        final float _2q3q4 = 2f * q3 * q4;
        final float q1q1 = q1 * q1;
        final float q1q2 = q1 * q2;
        final float q1q3 = q1 * q3;
        final float q1q4 = q1 * q4;
        final float q2q2 = q2 * q2;
        final float q2q3 = q2 * q3;
        final float q2q4 = q2 * q4;
        final float q3q3 = q3 * q3;
        final float q3q4 = q3 * q4;
        final float q4q4 = q4 * q4;

        // Normalize accelerometer measurement
        norm = (float) Math.sqrt(Ax * Ax + Ay * Ay + Az * Az);
        // A zero-length reading cannot be normalised, so the sample is dropped and the quaternion
        // keeps its previous value.
        if (norm == 0f) return; // handle NaN
        norm = 1 / norm;        // use reciprocal for division
        final float axTmp = Ax * norm;
        final float ayTmp = Ay * norm;
        final float azTmp = Az * norm;

        // Normalize magnetometer measurement
        norm = (float) Math.sqrt(Mx * Mx + My * My + Mz * Mz);
        // The same rule holds for the magnetometer: a zero vector skips the whole update, gyro
        // integration included.
        if (norm == 0f) return; // handle NaN
        norm = 1 / norm;        // use reciprocal for division
        final float mxTmp = Mx * norm;
        final float myTmp = My * norm;
        final float mzTmp = Mz * norm;

        // Reference direction of Earth's magnetic field
        _2q1mx = 2f * q1 * mxTmp;
        _2q1my = 2f * q1 * myTmp;
        _2q1mz = 2f * q1 * mzTmp;
        _2q2mx = 2f * q2 * mxTmp;

        // hx and hy rotate the measured field into the Earth frame using the current estimate.
        // Their horizontal magnitude becomes _2bx and the vertical part becomes _2bz, so the
        // reference field is modelled with a zero y component.
        hx = mxTmp * q1q1 - _2q1my * q4 + _2q1mz * q3 + mxTmp * q2q2 + _2q2 * myTmp * q3 + _2q2 * mzTmp * q4 - mxTmp * q3q3 - mxTmp * q4q4;
        hy = _2q1mx * q4 + myTmp * q1q1 - _2q1mz * q2 + _2q2mx * q3 - myTmp * q2q2 + myTmp * q3q3 + _2q3 * mzTmp * q4 - myTmp * q4q4;
        _2bx = (float) Math.sqrt(hx * hx + hy * hy);
        _2bz = -_2q1mx * q3 + _2q1my * q2 + mzTmp * q1q1 + _2q2mx * q4 - mzTmp * q2q2 + _2q3 * myTmp * q4 - mzTmp * q3q3 + mzTmp * q4q4;
        _4bx = 2f * _2bx;
        _4bz = 2f * _2bz;

        // Gradient decent algorithm corrective step
        s1 = -_2q3 * (2f * q2q4 - _2q1q3 - axTmp) + _2q2 * (2f * q1q2 + _2q3q4 - ayTmp) - _2bz * q3 * (_2bx * (0.5f - q3q3 - q4q4) + _2bz * (q2q4 - q1q3) - mxTmp) + (-_2bx * q4 + _2bz * q2) * (_2bx * (q2q3 - q1q4) + _2bz * (q1q2 + q3q4) - myTmp) + _2bx * q3 * (_2bx * (q1q3 + q2q4) + _2bz * (0.5f - q2q2 - q3q3) - mzTmp);
        // Each s term is one component of the gradient of the error between where the current
        // quaternion predicts gravity and the field should point and the normalised measurements.
        // Bracketed terms such as (2q2q4 - 2q1q3 - ax) are those residuals.
        s2 = _2q4 * (2f * q2q4 - _2q1q3 - axTmp) + _2q1 * (2f * q1q2 + _2q3q4 - ayTmp) - 4f * q2 * (1 - 2f * q2q2 - 2f * q3q3 - azTmp) + _2bz * q4 * (_2bx * (0.5f - q3q3 - q4q4) + _2bz * (q2q4 - q1q3) - mxTmp) + (_2bx * q3 + _2bz * q1) * (_2bx * (q2q3 - q1q4) + _2bz * (q1q2 + q3q4) - myTmp) + (_2bx * q4 - _4bz * q2) * (_2bx * (q1q3 + q2q4) + _2bz * (0.5f - q2q2 - q3q3) - mzTmp);
        s3 = -_2q1 * (2f * q2q4 - _2q1q3 - axTmp) + _2q4 * (2f * q1q2 + _2q3q4 - ayTmp) - 4f * q3 * (1 - 2f * q2q2 - 2f * q3q3 - azTmp) + (-_4bx * q3 - _2bz * q1) * (_2bx * (0.5f - q3q3 - q4q4) + _2bz * (q2q4 - q1q3) - mxTmp) + (_2bx * q2 + _2bz * q4) * (_2bx * (q2q3 - q1q4) + _2bz * (q1q2 + q3q4) - myTmp) + (_2bx * q1 - _4bz * q3) * (_2bx * (q1q3 + q2q4) + _2bz * (0.5f - q2q2 - q3q3) - mzTmp);
        s4 = _2q2 * (2f * q2q4 - _2q1q3 - axTmp) + _2q3 * (2f * q1q2 + _2q3q4 - ayTmp) + (-_4bx * q4 + _2bz * q2) * (_2bx * (0.5f - q3q3 - q4q4) + _2bz * (q2q4 - q1q3) - mxTmp) + (-_2bx * q1 + _2bz * q3) * (_2bx * (q2q3 - q1q4) + _2bz * (q1q2 + q3q4) - myTmp) + _2bx * q2 * (_2bx * (q1q3 + q2q4) + _2bz * (0.5f - q2q2 - q3q3) - mzTmp);
        norm = 1f / (float) Math.sqrt(s1 * s1 + s2 * s2 + s3 * s3 + s4 * s4);    // normalise step magnitude
        s1 *= norm;
        s2 *= norm;
        s3 *= norm;
        s4 *= norm;

        // Compute rate of change of quaternion
        qDot1 = 0.5f * (-q2 * gxRad - q3 * gyRad - q4 * gzRad) - beta * s1;
        // Gyroscope kinematics give half the quaternion product of q with the angular rate.
        // Subtracting beta times the unit gradient steers that rate toward the measured
        // directions.
        qDot2 = 0.5f * (q1 * gxRad + q3 * gzRad - q4 * gyRad) - beta * s2;
        qDot3 = 0.5f * (q1 * gyRad - q2 * gzRad + q4 * gxRad) - beta * s3;
        qDot4 = 0.5f * (q1 * gzRad + q2 * gyRad - q3 * gxRad) - beta * s4;

        // Integrate to yield quaternion
        q1 += qDot1 * samplePeriod;
        q2 += qDot2 * samplePeriod;
        q3 += qDot3 * samplePeriod;
        q4 += qDot4 * samplePeriod;
        // Euler integration drifts off unit length, so the result is rescaled before it is stored.
        norm = 1f / (float) Math.sqrt(q1 * q1 + q2 * q2 + q3 * q3 + q4 * q4);    // normalise quaternion
        this.quaternion[0] = q1 * norm;
        this.quaternion[1] = q2 * norm;
        this.quaternion[2] = q3 * norm;
        this.quaternion[3] = q4 * norm;
    }

    /**
     * Six-axis update without a magnetometer. Gyro rates are used as given with no degree
     * conversion, so rotation about the gravity axis is driven only by the gyroscope.
     */
    public void update(final float Gx, final float Gy, final float Gz, final float Ax, final float Ay, final float Az, final float samplePeriod) {

        float q1 = this.quaternion[0];
        float q2 = this.quaternion[1];
        float q3 = this.quaternion[2];
        float q4 = this.quaternion[3];

        // Auxiliary variables
        float norm;
        float s1;
        float s2;
        float s3;
        float s4;
        float qDot1;
        float qDot2;
        float qDot3;
        float qDot4;

        // Auxiliary variables
        final float _2q1 = 2f * q1;
        final float _2q2 = 2f * q2;
        final float _2q3 = 2f * q3;
        final float _2q4 = 2f * q4;
        final float _4q1 = 4f * q1;
        final float _4q2 = 4f * q2;
        final float _4q3 = 4f * q3;
        final float _8q2 = 8f * q2;
        final float _8q3 = 8f * q3;
        final float q1q1 = q1 * q1;
        final float q2q2 = q2 * q2;
        final float q3q3 = q3 * q3;
        final float q4q4 = q4 * q4;

        // Normalize accelerometer measurement
        norm = (float) Math.sqrt(Ax * Ax + Ay * Ay + Az * Az);
        if (norm == 0f) return; // handle NaN
        norm = 1 / norm;        // use reciprocal for division
        final float axTmp = Ax * norm;
        final float ayTmp = Ay * norm;
        final float azTmp = Az * norm;

        // Gradient decent algorithm corrective step
        s1 = _4q1 * q3q3 + _2q3 * axTmp + _4q1 * q2q2 - _2q2 * ayTmp;
        s2 = _4q2 * q4q4 - _2q4 * axTmp + 4f * q1q1 * q2 - _2q1 * ayTmp - _4q2 + _8q2 * q2q2 + _8q2 * q3q3 + _4q2 * azTmp;
        s3 = 4f * q1q1 * q3 + _2q1 * axTmp + _4q3 * q4q4 - _2q4 * ayTmp - _4q3 + _8q3 * q2q2 + _8q3 * q3q3 + _4q3 * azTmp;
        s4 = 4f * q2q2 * q4 - _2q2 * axTmp + 4f * q3q3 * q4 - _2q3 * ayTmp;
        norm = (float) Math.sqrt(s1 * s1 + s2 * s2 + s3 * s3 + s4 * s4);
        // A zero step (the estimate already matches the accelerometer) stays zero.
        norm = norm == 0f ? 0f : 1f / norm;    // normalise step magnitude
        s1 *= norm;
        s2 *= norm;
        s3 *= norm;
        s4 *= norm;

        // Compute rate of change of quaternion
        qDot1 = 0.5f * (-q2 * Gx - q3 * Gy - q4 * Gz) - beta * s1;
        // Example: start at identity with Gx = 1 rad/s, Gy = Gz = 0 and a zero step, so qDot is
        // (0, 0.5, 0, 0). Over samplePeriod 0.01, q becomes (1, 0.005, 0, 0), which is rescaled to
        // about (0.99999, 0.005, 0, 0).
        qDot2 = 0.5f * (q1 * Gx + q3 * Gz - q4 * Gy) - beta * s2;
        qDot3 = 0.5f * (q1 * Gy - q2 * Gz + q4 * Gx) - beta * s3;
        qDot4 = 0.5f * (q1 * Gz + q2 * Gy - q3 * Gx) - beta * s4;

        // Integrate to yield quaternion
        q1 += qDot1 * samplePeriod;
        q2 += qDot2 * samplePeriod;
        q3 += qDot3 * samplePeriod;
        q4 += qDot4 * samplePeriod;
        norm = 1f / (float) Math.sqrt(q1 * q1 + q2 * q2 + q3 * q3 + q4 * q4);    // normalise quaternion
        this.quaternion[0] = q1 * norm;
        this.quaternion[1] = q2 * norm;
        this.quaternion[2] = q3 * norm;
        this.quaternion[3] = q4 * norm;
    }
    /**
     * Shows a fixed short test message in the given context and reads no filter state.
     */
    public static void show_toast(Context _context) {
        Toast.makeText(_context, "TEST1", Toast.LENGTH_SHORT).show();
    }

}
