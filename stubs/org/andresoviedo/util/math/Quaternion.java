// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.util.math;

/** A rotation quaternion x, y, z (vector part) and w (scalar part). */
public class Quaternion {

    private float x, y, z, w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Scales to length 1; a zero quaternion stays as it is. */
    public void normalize() {
        float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (n == 0) return;
        x /= n;
        y /= n;
        z /= n;
        w /= n;
    }

    /** Turns this quaternion into its conjugate (negated vector part), in place. */
    public void Conjugate() {
        x = -x;
        y = -y;
        z = -z;
    }

    /** The Hamilton product this * q, as a new quaternion. */
    public Quaternion multiply(Quaternion q) {
        return new Quaternion(
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /**
     * Euler angles in radians of a unit quaternion, as {roll about x, pitch about y, yaw about z}
     * (rotation order z, y, x). Pitch is clamped to +-pi/2 at the poles.
     */
    public float[] toEuler() {
        double roll = Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y));
        double sinPitch = Math.max(-1, Math.min(1, 2 * (w * y - z * x)));
        double pitch = Math.asin(sinPitch);
        double yaw = Math.atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z));
        return new float[]{(float) roll, (float) pitch, (float) yaw};
    }
}
