/*
 * Robolectric tests of the tracker link. AppHost.connectTracker drives the connection while this
 * test collects the connection statuses and ACK codes posted on the default EventBus. The tests
 * then check the final state, the MTU and record type in BSN_Service, the decoded IMU rows after a
 * capture, and how HW_interface checks single frames. setUp registers the subscriber before any
 * test body runs so no event is missed, and tearDown unregisters it so later tests do not fill
 * these lists.
 */
package com.britetra.vertex.Utility;

import com.britetra.vertex.AppHost;
import com.britetra.vertex.Utility.eventbus.Event_ACK;
import com.britetra.vertex.Utility.eventbus.Event_connectionBle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tracker link as the dashboard starts it: scan, BSN_Service "Connect", then the app's own commands. */
@RunWith(RobolectricTestRunner.class)
public class TrackerLinkTest {
    /**
     * Statuses in arrival order; the last entry is the state the link ended in.
     */
    private final List<Integer> connection = new ArrayList<>();
    private final List<Integer> acks = new ArrayList<>();
    private AppHost host;

    @Subscribe
    public void onConnection(Event_connectionBle e) {
        connection.add(e.getStatus());
    }

    @Subscribe
    public void onAck(Event_ACK e) {
        // A failed ACK is stored negated, so one list keeps both outcomes: 70 succeeded, -70
        // failed.
        acks.add(e.onSuccess() ? e.getCode() : -e.getCode());
    }

    @Before
    public void setUp() {
        host = new AppHost();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void connectReachesConnectedStateAfterImuConfiguration() {
        host.connectTracker();
        // Status 7 must come last, and 2, 4 and 5 must each have appeared before it in any order.
        assertEquals(7, (int) connection.get(connection.size() - 1));
        assertTrue(connection.containsAll(List.of(2, 4, 5)));
        assertEquals(392, BSN_Service.getMTU());
        assertEquals(5, BSN_Service.getRecordType());
    }

    @Test
    public void liveCaptureBringsDecodedImuRows() {
        host.connectTracker();
        HW_interface hw = BSN_Service.getHW_interface();
        hw.set_active_sensor(true, false, false, false, false);
        hw.Set_IMU_sample_rate(3);
        BSN_Service.bleWrite_CMD2(hw.Start(false));
        // BLE callbacks are posted to the main looper, so the notifications only arrive once it
        // runs for this simulated second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(acks.contains(70));
        List<double[]> rows = hw.get_IMU();
        assertTrue(rows.size() >= 90);
        for (double[] row : rows) {
            // At rest or slowly turning, the accelerometer reads about 1 g whatever the orientation.
            double g = Math.sqrt(row[1] * row[1] + row[2] * row[2] + row[3] * row[3]);
            assertEquals(1.0, g, 0.05);
        }
    }

    @Test
    public void frameWithBadChecksumOrLengthIsRefused() {
        HW_interface hw = new HW_interface(1.0f, 6.0f);
        assertTrue(hw.Extract_Step1_data(new byte[]{(byte) 0x88, 0x00, 0x02, (byte) 0xFB, 0x46, (byte) 0xCB}));
        assertEquals(70, hw.Status_CODE);

        // This frame and the next differ from the accepted one only in a few bytes. Both are
        // refused and leave Status_CODE at 70 from the first frame.
        assertFalse(hw.Extract_Step1_data(new byte[]{(byte) 0x88, 0x00, 0x02, (byte) 0xFB, 0x49, (byte) 0xCB}));
        assertFalse(hw.Extract_Step1_data(new byte[]{(byte) 0x88, 0x00, 0x03, (byte) 0xFB, 0x49, (byte) 0xCF}));
        assertEquals(70, hw.Status_CODE);
    }
}
