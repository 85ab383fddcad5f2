/*
 * Shared constant tables. Most are indexed by a stored setting or by an item's position in a
 * resource array, so each table's order must match the array or setting it pairs with. An index
 * outside a table's length throws ArrayIndexOutOfBoundsException.
 */
package com.britetra.vertex.Utility;

import com.britetra.vertex.R;

/**
 * Fixed values shared by the screens.
 */
public class Constant {

    /**
     * Line colours of the chart series by index: X red, Y green, Z blue.
     */
    public static final int[] ACC_COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};

    /**
     * Store-place byte of the SD_USB command by store_type: 0 none, 1 SD card, 2 USB.
     */
    public static final int[] STORE_CMD = {0, 1, 2};

    /**
     * Icons by user type (R.array.userType): athlete, patient.
     */
    public static final int[] USER_TYPE_ICONS = {R.drawable.ic_athlete, R.drawable.ic_patient};

    /**
     * Icons by gender (R.array.gender): male, female.
     */
    public static final int[] GENDER_ICONS = {R.drawable.ic_male, R.drawable.ic_female};

    /**
     * Icons by access level (R.array.accessType): private, public.
     */
    public static final int[] ACCESS_ICONS = {R.drawable.ic_access_private, R.drawable.ic_access_public};

    /**
     * Magnetometer points the calibration collects, by the stored calibration_nodes setting (0..5).
     * The default setting 3 gives the tracker's default of 1500.
     */
    public static final int[] Calibration_Nodes = {500, 750, 1000, 1500, 2000, 3000};

    /**
     * Points a chart series is reduced to when it has this many or more.
     */
    public static final int ChartPixel = 600;

    /**
     * Report filter value meaning "any" (body locations and record types are 0 or more).
     */
    public static final int FILTER_NONE = -1;

    /**
     * Three states, so that a request not yet answered (Unknown) can be told apart from a refusal.
     */
    public enum UsbPermission {Unknown, Granted, Denied}
}
