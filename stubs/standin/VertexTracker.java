// Tracker stand-in: a plain stand-in for the body-worn BLE motion tracker "Vertex" (a device these machines lack),
// so the app's own code can run. It is the one tracker in range of the FastBle stand-in (com.clj.fastble.BleManager).
// It speaks the framing and commands the app's HW_interface writes and parses: frame = 88, length (u16 BE), payload,
// checksum (sum of all preceding bytes); floats f32 little-endian, integers big-endian. Its sensors follow a simple
// motion over time; its SD card is in memory. Its battery runs down: below 10 % it refuses or ends a capture (low power).
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class VertexTracker {
    public static final String NAME = "Vertex";
    public static final String MAC = "D4:36:39:00:0A:01";
    public static final String SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String RX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String TX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final int MAX_MTU = 392;
    private static final long TICK = 100;
    private static final int[] PERIODS = {100, 20, 10, 5, 4};
    private static final int[] RANGES = {2, 4, 8, 16};
    private static final float SD_MB = 7580f;
    private static final int LOW_BATTERY = 10;
    // Sensor errors of this unit; the factory calibration (0x58 reply) starts equal to them.
    private static final float[] ACC_BIAS = {0.012f, -0.008f, 0.021f}, GYRO_BIAS = {0.6f, -0.4f, 0.25f};
    private static final float MAG_FSS = 0.15f, GYRO_FSS = 16.4f;
    private static final float[] MAG_OFFSET = {40f, -25f, 15f}, MAG_SCALE = {1.0f, 1.03f, 0.97f};
    private static final double[] EARTH_FIELD = {22, 0, -42};
    // Motions (roll amplitude deg, roll period s, pitch amplitude, pitch period, heading turn period): worn on a limb,
    // and waved in all directions, as the wearer does between calibration steps 1 and 3.
    private static final double[] SWING = {30, 6, 45, 8, 20}, WAVE = {120, 5.3, 85, 7.1, 3.7};
    private static VertexTracker inRange = new VertexTracker();

    /** The central's end of the link. */
    public interface Link {
        void onNotify(byte[] value);

        void onLinkLost();
    }

    private Link link;
    /**
     * Sampling and notifications run on the app's main looper rather than on hardware of their
     * own, so they stall whenever the main thread is busy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean poweredOn = true;
    private final long powerOnTime = SystemClock.uptimeMillis();
    private int mtu = 23;
    private byte[] rx = new byte[0];
    private int accIndex = 3;
    private final float[] magBias = new float[3], magScale = new float[3];
    private float baroOffset = 0;
    private boolean trigger = false;
    private boolean waving = false;
    private boolean sdCardIn = true;
    private int drained;

    // The running capture: online frames go to the link, offline records to sdFile.
    private boolean online, offline;
    private int activeSensor, period;
    private long captureStart, nextSample;
    private ByteArrayOutputStream sdFile;
    private String captureName;
    private int bodyLocation;
    private final Runnable tick = this::tick;

    // SD card: directory (user id) -> file name -> contents.
    private final Map<String, Map<String, ByteArrayOutputStream>> sd = new LinkedHashMap<>();
    private byte[] download;
    private int downloadAt;

    private VertexTracker() {
        for (int i = 0; i < 3; i++) {
            magBias[i] = MAG_OFFSET[i] * MAG_FSS;
            magScale[i] = MAG_SCALE[i];
        }
    }

    public static VertexTracker inRange() {
        return inRange;
    }

    /** Puts a tracker fresh from the box in range: on, charged, its SD card in and empty. */
    public static void reset() {
        inRange = new VertexTracker();
    }

    public boolean isAdvertising() {
        return poweredOn && link == null;
    }

    public void connect(Link central) {
        link = central;
        mtu = 23;
        rx = new byte[0];
    }

    /** The central dropped the link: an online capture ends with it, an offline one goes on. */
    public void disconnect() {
        link = null;
        waving = false;
        online = false;
        if (!offline) {
            handler.removeCallbacks(tick);
        }
    }

    public int exchangeMtu(int requested) {
        mtu = Math.min(requested, MAX_MTU);
        return mtu;
    }

    /** Presses the tracker's button: powers it on when off, else marks a trigger sample in the running capture. */
    public void pressButton() {
        if (!poweredOn) {
            poweredOn = true;
        } else {
            trigger = online || offline;
        }
    }

    /** Takes the SD card out or puts it back in. */
    public void setSdCard(boolean in) {
        sdCardIn = in;
    }

    /** Wears the battery down by percent points, as a long session does (negative: charges it). */
    public void drainBattery(int percent) {
        drained += percent;
    }

    /** One write on RX; commands are reassembled by the frame's length field. */
    public void write(byte[] part) {
        rx = concat(rx, part);
        while (rx.length > 0) {
            if ((rx[0] & 0xFF) != 0x88) {
                rx = Arrays.copyOfRange(rx, 1, rx.length);
                continue;
            }
            if (rx.length < 3) {
                return;
            }
            int n = ((rx[1] & 0xFF) << 8) | (rx[2] & 0xFF);
            if (rx.length < n + 4) {
                return;
            }
            byte[] frame = Arrays.copyOf(rx, n + 4);
            rx = Arrays.copyOfRange(rx, n + 4, rx.length);
            if (n == 0 || checksum(frame, n + 3) != frame[n + 3]) {
                reply(0xFC, 0x0E);
            } else {
                command(Arrays.copyOfRange(frame, 3, n + 3));
            }
        }
    }

    private void command(byte[] p) {
        int code = p[0] & 0xFF;
        switch (code) {
            case 0x56:
                send(status());
                break;
            case 0x58:
                send(config());
                break;
            case 0x64:
                send(text(0x64, NAME + "&" + MAC + "&" + mtu + "&" + battery() + "&VX-IMU9&1.0.3&2023-11-02&VX0000A01&SD&"
                        + (int) SD_MB + "&" + (int) sdFree() + "&IMU,BARO,GNSS,HR&" + (offline ? 1 : 0) + "&" + mtu + "&" + accIndex));
                break;
            case 0x50:
                start(p);
                break;
            case 0x62:
                if (p.length == 2 && p[1] == 0x0A) {
                    waving = true;
                    reply(0xFB, 0x59);
                } else if (p.length == 26 && (p[1] & 0xFF) == 0x64) {
                    for (int i = 0; i < 3; i++) {
                        magBias[i] = f32(p, 2 + 4 * i) * MAG_FSS;
                        magScale[i] = f32(p, 14 + 4 * i);
                    }
                    waving = false;
                    reply(0xFB, 0x51);
                } else {
                    reply(0xFC, code);
                }
                break;
            case 0x66:
                if (p.length == 3 && p[1] >= 0 && p[1] <= 3) {
                    accIndex = p[1];
                    reply(0xFB, code);
                } else {
                    reply(0xFC, code);
                }
                break;
            case 0x45:
                baroOffset = altitude(SystemClock.uptimeMillis() - powerOnTime);
                reply(0xFB, code);
                break;
            case 0x67:
                reply(0xFB, code);
                handler.postDelayed(this::powerOff, 200);
                break;
            case 0x52:
                // USB OTG state from the phone: noted, no answer.
                break;
            case 0x5E:
                if (offline) {
                    reply(0xFC, code);
                } else {
                    sd.clear();
                    reply(0xFB, code);
                }
                break;
            case 0x5A:
                sendList(0x5A, String.join("|", sd.keySet()));
                break;
            case 0x57: {
                Map<String, ByteArrayOutputStream> dir = sd.get(new String(p, 1, p.length - 1));
                if (dir == null) {
                    reply(0xFC, code);
                } else {
                    StringBuilder list = new StringBuilder();
                    for (Map.Entry<String, ByteArrayOutputStream> f : dir.entrySet()) {
                        list.append(list.length() > 0 ? "|" : "").append(f.getKey()).append('&').append(f.getValue().size());
                    }
                    sendList(0x57, list.toString());
                    reply(0xFB, 0x36);
                }
                break;
            }
            case 0x5D:
                if (p.length > 4) {
                    ByteArrayOutputStream f = find(new String(p, 4, p.length - 4));
                    download = f == null ? null : f.toByteArray();
                    downloadAt = 0;
                }
                if (download == null) {
                    reply(0xFC, code);
                } else if (downloadAt >= download.length) {
                    download = null;
                    reply(0xFB, 0x34);
                } else {
                    int end = Math.min(download.length, downloadAt + mtu - 8);
                    send(concat(new byte[]{0x5D}, Arrays.copyOfRange(download, downloadAt, end)));
                    downloadAt = end;
                }
                break;
            case 0x63: {
                String name = new String(p, 1, p.length - 1);
                boolean removed = false;
                for (Map<String, ByteArrayOutputStream> dir : sd.values()) {
                    removed |= dir.remove(name) != null;
                }
                reply(removed ? 0xFB : 0xFC, code);
                break;
            }
            case 0x53:
                reply(sd.remove(new String(p, 1, p.length - 1)) != null ? 0xFB : 0xFC, code);
                break;
            default:
                reply(0xFC, code);
        }
    }

    /** 50 46 (live), 50 47 (to SD, name user&ms&body) and 50 49 (stop): AS, 3 zero bytes, sample rate, range. */
    private void start(byte[] p) {
        int method = p.length > 1 ? p[1] & 0xFF : 0;
        if (method == 0x49) {
            if (offline) {
                tick();
                offline = false;
                sdFile = null;
                handler.removeCallbacks(tick);
                reply(0xFB, 0x32);
            } else {
                online = false;
                handler.removeCallbacks(tick);
                reply(0xFB, 0x49);
            }
            return;
        }
        if (battery() < LOW_BATTERY) {
            reply(0xFC, 0x0D);
            return;
        }
        String[] name = p.length > 8 ? new String(p, 8, p.length - 8).split("&") : new String[0];
        if ((method != 0x46 && method != 0x47) || p.length < 8 || p[6] < 0 || p[6] > 4 || online || offline
                || (method == 0x47 && (!sdCardIn || name.length != 3 || !String.join("", name).matches("[0-9]+")))) {
            reply(0xFC, method);
            return;
        }
        activeSensor = p[2] & 0xFF;
        period = PERIODS[p[6]];
        captureStart = SystemClock.uptimeMillis();
        nextSample = 0;
        trigger = false;
        if (method == 0x47) {
            captureName = name[0] + "-" + name[1] + "-" + name[2] + ".dat";
            bodyLocation = Integer.parseInt(name[2]);
            sdFile = new ByteArrayOutputStream();
            sdFile.write(header(), 0, 512);
            sd.computeIfAbsent(name[0], k -> new LinkedHashMap<>()).put(captureName, sdFile);
            offline = true;
        } else {
            online = true;
        }
        reply(0xFB, method);
        handler.postDelayed(tick, TICK);
    }

    /** Samples everything due since the last tick: online as 0x4C frames of whole records, offline onto the SD file. */
    private void tick() {
        if (battery() < LOW_BATTERY) {
            online = offline = false;
            reply(0xFC, 0x0D);
            return;
        }
        long now = SystemClock.uptimeMillis() - captureStart;
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        boolean first = true;
        for (; nextSample <= now; nextSample += period) {
            byte[] record = record(nextSample, first);
            first = false;
            if (offline) {
                sdFile.write(record, 0, record.length);
            } else {
                if (records.size() + record.length > mtu - 8) {
                    send(concat(new byte[]{0x4C}, records.toByteArray()));
                    records.reset();
                }
                records.write(record, 0, record.length);
            }
        }
        if (records.size() > 0) {
            send(concat(new byte[]{0x4C}, records.toByteArray()));
        }
        if (online || offline) {
            handler.postDelayed(tick, TICK);
        }
    }

    /** 6B t(u32 BE) then one sample of each enabled sensor; battery with the first record of a tick, a trigger when pressed. */
    private byte[] record(long t, boolean withBattery) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(0x6B);
        putInt(r, (int) t);
        // Every sample is an exact function of its time plus the fixed biases, with none of the
        // noise that physical sensors give.
        double s = t / 1000.0;
        if ((activeSensor & 0x80) != 0) {
            r.write(0x65);
            double[] motion = waving ? WAVE : SWING;
            double[][] m = orientation(motion, s);
            double[][] m2 = orientation(motion, s + 0.001);
            double[] acc = toBody(m, new double[]{0, 0, 1});
            double[] gyro = rates(m, m2, 0.001);
            double[] mag = toBody(m, EARTH_FIELD);
            float accFss = 32768f / RANGES[accIndex];
            for (int i = 0; i < 3; i++) {
                putShort(r, (acc[i] + ACC_BIAS[i]) * accFss);
            }
            for (int i = 0; i < 3; i++) {
                putShort(r, (gyro[i] + GYRO_BIAS[i]) * GYRO_FSS);
            }
            for (int i = 0; i < 3; i++) {
                putShort(r, mag[i] / MAG_FSS / MAG_SCALE[i] + MAG_OFFSET[i]);
            }
        }
        if ((activeSensor & 0x40) != 0) {
            r.write(0x66);
            putFloat(r, altitude(captureStart + t - powerOnTime) - baroOffset);
        }
        if ((activeSensor & 0x20) != 0) {
            // A walk on a 20 m circle once a minute, 9 satellites.
            double a = 2 * Math.PI * s / 60;
            r.write(0x67);
            // A fix is always present with 9 satellites, unlike a real GNSS receiver, which can
            // lose it.
            r.write(9);
            putInt(r, (int) Math.round((35.7 + 20 * Math.sin(a) / 111320) * 1e7));
            putInt(r, (int) Math.round((51.4 + 20 * Math.cos(a) / 90400) * 1e7));
            putInt(r, (int) altitude(t));
        }
        if ((activeSensor & 0x10) != 0) {
            r.write(0x69);
            r.write((int) Math.round(72 + 8 * Math.sin(2 * Math.PI * s / 30)));
        }
        if (withBattery) {
            r.write(0x6A);
            r.write(battery());
        }
        if (trigger) {
            trigger = false;
            r.write(0x6C);
            r.write(1);
        }
        return r.toByteArray();
    }

    /** The orientation at s seconds of a motion, as a body-to-world rotation. */
    private static double[][] orientation(double[] motion, double s) {
        double r = Math.toRadians(motion[0] * Math.sin(2 * Math.PI * s / motion[1]));
        double p = Math.toRadians(motion[2] * Math.sin(2 * Math.PI * s / motion[3]));
        double y = 2 * Math.PI * s / motion[4];
        double cr = Math.cos(r), sr = Math.sin(r), cp = Math.cos(p), sp = Math.sin(p), cy = Math.cos(y), sy = Math.sin(y);
        return new double[][]{
                {cy * cp, cy * sp * sr - sy * cr, cy * sp * cr + sy * sr},
                {sy * cp, sy * sp * sr + cy * cr, sy * sp * cr - cy * sr},
                {-sp, cp * sr, cp * cr}};
    }

    private static double[] toBody(double[][] m, double[] v) {
        double[] b = new double[3];
        for (int i = 0; i < 3; i++) {
            b[i] = m[0][i] * v[0] + m[1][i] * v[1] + m[2][i] * v[2];
        }
        return b;
    }

    /** Body angular rates in deg/s from two orientations dt apart (R1^T R2 = I + [w]x dt). */
    private static double[] rates(double[][] m1, double[][] m2, double dt) {
        double[][] d = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                d[i][j] = m1[0][i] * m2[0][j] + m1[1][i] * m2[1][j] + m1[2][i] * m2[2][j];
            }
        }
        return new double[]{Math.toDegrees((d[2][1] - d[1][2]) / 2 / dt), Math.toDegrees((d[0][2] - d[2][0]) / 2 / dt),
                Math.toDegrees((d[1][0] - d[0][1]) / 2 / dt)};
    }

    private static float altitude(long ms) {
        return (float) (1250 + 0.5 * Math.sin(2 * Math.PI * ms / 40000.0));
    }

    private int battery() {
        return Math.max(5, 87 - drained - (int) ((SystemClock.uptimeMillis() - powerOnTime) / 300000));
    }

    private float sdFree() {
        long used = 0;
        for (Map<String, ByteArrayOutputStream> dir : sd.values()) {
            for (ByteArrayOutputStream f : dir.values()) {
                used += f.size();
            }
        }
        return SD_MB - used / 1048576f;
    }

    /** 56 battery, 'e' (SD in), size, free, capturing flag [, duration u32 BE, body location, "/name"]. */
    private byte[] status() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(0x56);
        s.write(battery());
        s.write(sdCardIn ? 'e' : 'd');
        putFloat(s, SD_MB);
        putFloat(s, sdFree());
        s.write(offline ? 1 : 0);
        if (offline) {
            putInt(s, (int) (SystemClock.uptimeMillis() - captureStart));
            s.write(bodyLocation);
            byte[] n = ("/" + captureName).getBytes();
            s.write(n, 0, n.length);
        }
        return s.toByteArray();
    }

    /** 58 + 15 f32: acc bias xyz, gyro bias xyz, mag bias xyz, acc/gyro/mag full-scale factors, mag scale xyz; range. */
    private byte[] config() {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        c.write(0x58);
        float[] v = {ACC_BIAS[0], ACC_BIAS[1], ACC_BIAS[2], GYRO_BIAS[0], GYRO_BIAS[1], GYRO_BIAS[2], magBias[0], magBias[1], magBias[2],
                32768f / RANGES[accIndex], GYRO_FSS, MAG_FSS, magScale[0], magScale[1], magScale[2]};
        for (float f : v) {
            putFloat(c, f);
        }
        c.write(RANGES[accIndex]);
        return c.toByteArray();
    }

    /** The 512-byte file header: magic 0A 0B 0C 0D at 64, the 15 coefficients at 68, period at 128, sensors at 129. */
    private byte[] header() {
        byte[] h = new byte[512];
        h[64] = 0x0A;
        h[65] = 0x0B;
        h[66] = 0x0C;
        h[67] = 0x0D;
        byte[] c = config();
        System.arraycopy(c, 1, h, 68, 60);
        h[128] = (byte) period;
        h[129] = (byte) activeSensor;
        return h;
    }

    private ByteArrayOutputStream find(String name) {
        for (Map<String, ByteArrayOutputStream> dir : sd.values()) {
            if (dir.containsKey(name)) {
                return dir.get(name);
            }
        }
        return null;
    }

    private void powerOff() {
        Link central = link;
        offline = false;
        disconnect();
        poweredOn = false;
        if (central != null) {
            central.onLinkLost();
        }
    }

    private byte[] text(int type, String s) {
        return concat(new byte[]{(byte) type}, s.getBytes());
    }

    /** Names separated by '|', in as many frames as the MTU needs. */
    private void sendList(int type, String list) {
        int room = mtu - 8;
        do {
            int end = Math.min(list.length(), room);
            int cut = list.lastIndexOf('|', end);
            end = end < list.length() && cut > 0 ? cut : end;
            send(text(type, list.substring(0, end)));
            list = end < list.length() ? list.substring(end + 1) : "";
        } while (!list.isEmpty());
    }

    private void reply(int type, int code) {
        send(new byte[]{(byte) type, (byte) code});
    }

    /** Frames a payload and notifies it on TX; a notification carries at most MTU - 3 bytes. */
    private void send(byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0x88;
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        Link central = link;
        if (central != null) {
            byte[] value = Arrays.copyOf(frame, Math.min(frame.length, mtu - 3));
            // Every notification arrives a fixed 20 ms after it is framed, with none of the loss
            // or jitter of a radio link.
            handler.postDelayed(() -> central.onNotify(value), 20);
        }
    }

    private static byte checksum(byte[] b, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += b[i] & 0xFF;
        }
        return (byte) sum;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static float f32(byte[] b, int at) {
        return Float.intBitsToFloat((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24);
    }

    private static void putFloat(ByteArrayOutputStream o, float f) {
        int v = Float.floatToIntBits(f);
        for (int i = 0; i < 4; i++) {
            o.write(v >> (8 * i));
        }
    }

    private static void putInt(ByteArrayOutputStream o, int v) {
        for (int i = 3; i >= 0; i--) {
            o.write(v >> (8 * i));
        }
    }

    private static void putShort(ByteArrayOutputStream o, double v) {
        int s = (int) Math.max(-32768, Math.min(32767, Math.round(v)));
        o.write(s >> 8);
        o.write(s);
    }
}
