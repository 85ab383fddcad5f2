/*
 * Builds command frames for a sensor device and decodes the frames and sample records it sends
 * back. Every frame, in either direction, is the start byte, a two-byte big-endian payload length,
 * the payload, and a checksum equal to the low byte of the sum of all preceding bytes. Incoming
 * frames pass through Extract_Step1_data to Extract_data, which dispatches on the first payload
 * byte. Sample streams and stored files reach unpack_data, which scales raw counts with the
 * calibration fields, feeds the Madgwick filter and queues rows. Consumers then call the get_
 * methods, most of which hand back their queue and clear it.
 */
package com.britetra.vertex.Utility;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andresoviedo.util.math.Quaternion;

public class HW_interface
{

    /**
     * sampleRate holds the rate code sent in start frames, which Set_IMU_sample_rate sets to its
     * argument minus one. accRange holds 2, 4, 8 or 16; besides Set_Acc_range, GET_INFO and
     * IMU_CONFIGURATION replies also overwrite it.
     */
    public int sampleRate, accRange;
    /**
     * Status holds Extract_data's result for the last frame whose checksum matched, so it turns
     * false after a FAILD reply or an unknown command byte.
     */
    public boolean Status = false;
    /**
     * While step2_calibration is set, get_Mag returns raw counts. add_2_Maglist clears it and sets
     * step3_calibration once enough distinct points are gathered. Calibration(int) sets
     * calibration_mode, and Clear_all_var resets all four flags.
     */
    public boolean step1_calibration = false, step2_calibration = false, step3_calibration = false, calibration_mode = false;

    /**
     * Command and sample-tag bytes. Some values repeat, for example ECG_DATA and START_SD,
     * IMU_DATA and IMU_SAMPLE_RATE, BARO_DATA and IMU_ACC_RANGE, GNSS_DATA and SHUTDOWN. The
     * sample tags are only matched inside unpack_data records, while the others are matched as the
     * first payload byte of a frame, so no single switch sees both values.
     */
    private static final int START_TRANSMIT = 0x50;
    private static final int START_BYTE = 0x88;

    private static final int RENAME_FILE = 0x5B;
    private static final int SD_USB = 0x54;
    private static final int GET_TRIGER = 0x55;
    private static final int START_SD = 0x68;
    public static final int START_ONLINE = 0x46;
    public static final int START_BOTH = 0x48;
    private static final int CALIBRATION = 0x62;
    private static final int ECG_DATA = 0x68;
    private static final int GNSS_DATA = 0x67;
    private static final int BARO_DATA = 0x66;
    private static final int Battry_DATA = 0x6A;
    private static final int HR_DATA = 0x69;
    private static final int IMU_SAMPLE_RATE = 0x65;
    private static final int IMU_DATA = 0x65;
    private static final int TIME_DATA = 0x6B;
    private static final int TRIGER = 0x6C;
    private static final int EULER = 0x6D;
    private static final int OTG_CONNECT = 0x52;
    private static final int CAL3_DONE = 0x51;
    /**
     * Reply codes; Extract_data copies the byte that follows either of them into Status_CODE.
     */
    private static final int ACK = 0xFB;
    private static final int FAILD = 0xFC;

    /**
     * Public codes that callers pass in or compare against: start methods for Start_cmd, status
     * values passed through get_Status_code, and command bytes of request frames. In decimal,
     * DOWNLOAD_COMPLETED is 52 and BAD_COMMUNICATION is 14, beside the bare numbers 10 to 13, 50,
     * 51 and 53 that get_Status_code also passes through.
     */
    public static final int DOWNLOAD_COMPLETED = 0x34;
    public static final int BAD_COMMUNICATION = 0x0E;
    public static final int GET_DEVICE_STATUS = 0x56;
    public static final int GET_ALL_FILE_NAME = 0x57;
    public static final int REMOVE_FILE = 0x63;
    public static final int CAL1_DONE = 0x59;
    public static final int BAROMETER_OFFSET = 0x45;
    public static final int START_OFFLINE = 0x47;
    public static final int START_STOP = 0x49;
    public static final int START_UPLOAD = 0x4A;
    public static final int GET_DATA = 0x4C;
    public static final int GET_INFO = 0x64;
    public static final int IMU_ACC_RANGE = 0x66;
    public static final int CLEAR_SD = 0x5E;
    public static final int GET_FILE_BLOCK = 0x5D;
    public static final int IMU_CONFIGURATION = 0x58;
    public static final int GET_ALL_DIR_NAME = 0x5A;
    public static final int GET_ALL_TRIAL_COMPLETED = 0x36;
    public static final int SHUTDOWN = 0x67;
    public static final int REMOVE_DIR = 0x53;



    /**
     * Distinct magnetometer points gathered by add_2_Maglist; Calibration(3) reads their per-axis
     * minimum and maximum.
     */
    private List<double[]> List_Mag_data = new ArrayList<>();
    /**
     * List_Dir_name and List_file_name are filled from '|'-separated replies and only grow until
     * they are drained or cleared. HW_INFO is replaced on every GET_INFO reply.
     */
    private List<String> List_Dir_name = new ArrayList<>(), List_file_name = new ArrayList<>(), HW_INFO = new ArrayList<>();


    /**
     * Time stamp of the record being decoded, taken from its TIME_DATA entry. Every decoded row
     * and Euler row carries it.
     */
    private double t_ms = 0;

    /**
     * Queues filled by unpack_data and emptied by the matching get_ methods. IMU rows are {t,
     * accX, accY, accZ, gyroX, gyroY, gyroZ, magX, magY, magZ}, GNSS rows are {t, fix, lat, lon,
     * alt}, and barometer and HR rows are {t, value}.
     */
    private List<double[]> List_IMU_data = new ArrayList<>(),
            List_GNSS_data = new ArrayList<>(),
            List_Baro_data = new ArrayList<>(),
            List_ECG_data = new ArrayList<>(),
            List_HR_data = new ArrayList<>();
    /**
     * After every IMU record, filter_update adds one quaternion to List_Q and one {t, angle0,
     * angle1, angle2} row in degrees to List_Euler.
     */
    private List<float[]> List_Q = new ArrayList<>(),List_Euler = new ArrayList<>();
    /**
     * Each entry is {stream position of the TIME_DATA tag, time stamp}. The position is
     * File_block_counter * buffer_size plus the tag's index in the array being decoded.
     */
    private List<Integer[]> List_Time_data = new ArrayList<>();
    /**
     * Trigger marks: the float carried by GET_TRIGER replies, or the record time of a TRIGER
     * sample.
     */
    private List<Double> Event_List = new ArrayList<>();
    /**
     * Raw GET_DATA payload bytes with the command byte removed, collected unless
     * BSN_Service.getRecordType() returns 2.
     */
    private List<Byte> List_BIN_data = new ArrayList<>();

    /**
     * Tab-separated text lines built by make_datastring_line, one per valid record while
     * resolution is 1.
     */
    private List<String> List_TEXT_data = new ArrayList<>();
    /**
     * Fifteen calibration values in the order load_Config reads them: acc, gyro and mag biases (x,
     * y, z), then the acc, gyro and mag fss factors, then the three mag scales. Start_cmd copies
     * this array into the working fields, and get_ACC and get_Gyro divide by the fss factors.
     */
    private double[] IMU_CONFIG_COEF = new double[15];
    /**
     * Latest decoded values. unpack_data replaces them per sample and make_datastring_line reuses
     * them, so a sensor absent from a record repeats its previous value in the text line.
     */
    private double[] ACC = new double[3], GYRO = new double[3], MAG = new double[3], GNSS = new double[5], Baro_value = new double[2], HR_value = new double[2];
    private int Battery_value = 0;

    /**
     * Working calibration. Accelerometer and gyro counts are divided by their fss and then have
     * the bias subtracted. Magnetometer counts are multiplied by Mag_fss, have the bias subtracted
     * and are then scaled per axis.
     */
    private double Acc_fss = 0, AccX_bias = 0, AccY_bias = 0, AccZ_bias = 0;
    private double Gyro_fss = 0, GyroX_bias = 0, GyroY_bias = 0, GyroZ_bias = 0;
    private double Mag_fss = 0, MagX_bias = 0, MagY_bias = 0, MagZ_bias = 0, MagX_scale = 0, MagY_scale = 0, MagZ_scale = 0;

    public int Status_CODE=0;
    private boolean Done =  false;

    /**
     * Holds the payload of the last GET_FILE_BLOCK reply. It is replaced by a larger array when a
     * block is longer and never shrinks, so File_buffer_index marks the valid prefix.
     */
    private byte[] File_buffer = new byte[512];
    private int File_buffer_index = 0;

    /**
     * Index of the last frame or record start in the most recently parsed array. unpack_data,
     * unpack_layer0 and unpack_layer1 all write it and copy their leftover bytes from it.
     */
    private int last_packet_index = 0;
    /**
     * resolution is the IMU decimation factor: only every resolution-th IMU sample is decoded.
     * resolution_counter counts from 1 up to resolution.
     */
    private int resolution = 1, resolution_counter = 1;
    /**
     * Carry buffer for bytes of a record or frame cut off at the end of one input array. The next
     * GET_DATA, File_Bin2String or unpack_layer1 call puts its first last_convert_buffer_index
     * entries in front of the new data. All three paths share it; download_buff_clear and
     * clear_invalidData empty it.
     */
    private int[] convert_buffer = new int[512];
    private int last_convert_buffer_index = 0;
    /**
     * Number of unpack_data calls since download_buff_clear. Together with buffer_size, it turns
     * array indexes into stream positions in List_Time_data.
     */
    private int File_block_counter = 0;
    private int buffer_size = 512;
    /**
     * Sample_period is the period chosen by Set_IMU_sample_rate or read from a file header, and q
     * is the last quaternion taken from the filter.
     */
    private MadgwickAHRS _madgwickAHRS;
    private float Sample_period = 0;
    private float[] q = new float[4];


    /**
     * delta becomes the initial Sample_period, which is used by the file header, set_resolution
     * and the filter step length. The filter is built with a fixed 6.0f argument.
     */
    public HW_interface(float Beta, float delta)
    {
        Sample_period = delta;
        _madgwickAHRS = new MadgwickAHRS(6.0f);

    }

    /**
     * Sets the block length that is multiplied by File_block_counter when stream positions are
     * stored in List_Time_data.
     */
    public void setBuffer(int buffer)
    {
        this.buffer_size = buffer;
    }

    /**
     * Needed because GET_ALL_FILE_NAME replies append to the list rather than replace it.
     */
    public void Clear_list_file()
    {
        List_file_name.clear();
    }

    /**
     * Resets the calibration flags and hardware info but keeps the collected magnetometer points,
     * which only MagList_clear removes.
     */
    public void Clear_all_var()
    {
        calibration_mode = false;
        step1_calibration = false;
        step2_calibration = false;
        step3_calibration = false;
        HW_INFO.clear();
    }

    /**
     * Returns to decoding every IMU sample, which also lets unpack_data produce text lines again.
     */
    public void set_resolution_default()
    {
        resolution = 1;

    }

    /**
     * Computes (1000 / P) / (1000 / 2P) with P = Sample_period. For P = 10 that is 100 / 50 = 2,
     * so every second IMU sample is decoded. Because resolution is no longer 1, unpack_data then
     * builds no text lines.
     */
    public void set_resolution()
    {
        resolution = (int)((1000.f/Sample_period)/(1000.f/((Sample_period*2))));
        Log.e("tempBaro", "resolution: " + resolution);
    }

    /**
     * Returns the queued IMU rows and empties the queue. It also calls get_Euler and drops the
     * result, so pending Euler rows are discarded; call get_Euler first if they are needed.
     */
    public List<double[]> get_IMU()
    {
        List<double[]> IMU_data = new ArrayList<>();
        if (List_IMU_data.size() > 0)
        {
            IMU_data.addAll(List_IMU_data);
            List_IMU_data.clear();
        }
        get_Euler();
        return IMU_data;
    }

    /**
     * Drains the HR queue; returns an empty list when nothing arrived since the last call.
     */
    public List<double[]> get_HR()
    {
        List<double[]> HR_data = new ArrayList<>();
        if (List_HR_data.size() > 0)
        {
            HR_data.addAll(List_HR_data);
            List_HR_data.clear();
        }
        return HR_data;
    }

    public List<String> getDir_List()
    {
        List<String> dir_list = new ArrayList<>();
        if (List_Dir_name.size() > 0)
        {
            dir_list.addAll(List_Dir_name);
            List_Dir_name.clear();
        }
        return dir_list;
    }

    /**
     * Heading in degrees from the latest magnetometer x and y, computed as atan2(x, y). So x = 1,
     * y = 0 gives 90, and x = 0, y = 1 gives 0; results lie between -180 and 180.
     */
    public double getAngle()
    {
        double angle= Math.atan2(MAG[0], MAG[1]) * 180 / Math.PI;
        Log.e("Angle:"+angle+" MG","x:"+MAG[0]+" y:"+MAG[1]+" z:"+MAG[2]);
        return angle;
    }

    public int getBattery()
    {
        return Battery_value;
    }

    /**
     * Truncates the last heart-rate value to int; returns 0 before any HR sample, since HR_value
     * starts zeroed.
     */
    public int getHR_value()
    {
        return (int) HR_value[1];
    }

    public double getBarometer_value()
    {
        return Baro_value[1];
    }


    /**
     * get_Time and get_List_time_ms drain the same list, so whichever runs first takes all pending
     * entries.
     */
    public List<Integer[]> get_Time()
    {
        List<Integer[]> num_data = new ArrayList<>();
        num_data.addAll(List_Time_data);
        List_Time_data.clear();
        return num_data;
    }

    public List<double[]> get_Baro()
    {
        List<double[]> data = new ArrayList<>();
        data.addAll(List_Baro_data);
        List_Baro_data.clear();
        return data;
    }

    public List<double[]> get_GPS()
    {
        List<double[]> data = new ArrayList<>();
        data.addAll(List_GNSS_data);
        List_GNSS_data.clear();
        return data;
    }

    public List<float[]> get_quaternion()
    {
        List<float[]> data = new ArrayList<>();

        if (List_Q.size() > 0)
        {
            data.addAll(List_Q);
            List_Q.clear();
        }
        return data;
    }
    public List<float[]> get_Euler()
    {
        List<float[]> data = new ArrayList<>();

        if (List_Euler.size() > 0)
        {
            data.addAll(List_Euler);
            List_Euler.clear();
        }
        return data;
    }

    public double get_time_ms()
    {
        return t_ms;
    }

    public List<Integer[]> get_List_time_ms()
    {
        List<Integer[]> data = new ArrayList<>();
        data.addAll(List_Time_data);
        List_Time_data.clear();
        return data;
    }


    public int get_MagList_size()
    {
        return List_Mag_data.size();
    }

    public void MagList_clear()
    {
        List_Mag_data.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter what Calibration(3)
     * measures.
     */
    public List<double[]> get_MagList()
    {
        return List_Mag_data;
    }
    public final static double radian_toDegree = 180 / Math.PI;

    public float[] getCameraPoints()
    {
        return new float[]{cameraPointX, cameraPointY};
    }

    private float cameraPointX = 0.0f, cameraPointY = 0.0f;
    /**
     * Number of distinct magnetometer points after which add_2_Maglist ends step 2; 1500 by
     * default.
     */
    private int calibration_node = 1500;
    private Quaternion init_Q = new Quaternion(0, 0, 0, 1), last_Q = new Quaternion(0, 0, 0, 1);
    private double Goniometer_Roll = 0, Goniometer_Pitch = 0, Goniometer_Yaw = 0;
    private boolean isGoniometer = false;
    /**
     * Bit mask sent in start frames and written to file headers: bit 7 IMU, 6 barometer, 5 GNSS, 4
     * HR, 3 ECG. It starts at 0xFF and set_active_sensor only touches bits 3 to 7, so bits 0 to 2
     * stay set.
     */
    private byte Active_SENSOR = (byte)0xFF;
    /**
     * Per-record flags that tell unpack_data which queues to append to. set_active_sensor seeds
     * them, and each valid record clears all of them except USE_ECG.
     */
    private boolean USE_IMU = false,
                    USE_GNSS = false,
                    USE_BAROMETER = false,
                    USE_HR = false,
                    USE_ECG = false;
    public int getCalibration_nodes()
    {
        return calibration_node;
    }

    public void setCalibration_nodes(int node)
    {
        this.calibration_node = node;
    }

    /**
     * Returns the live list, which GET_ALL_FILE_NAME replies keep appending to until
     * Clear_list_file.
     */
    public List<String> get_File_name_list()
    {
        return List_file_name;
    }

    /**
     * Copies only the part filled by the last file block; returns an empty array before any block
     * arrives.
     */
    public byte[] get_File_Buffer()
    {
        byte[] last_buffer = new byte[File_buffer_index];
        System.arraycopy(File_buffer, 0, last_buffer, 0,File_buffer_index);
        return last_buffer;
    }


    /**
     * Returns the live list; the next GET_INFO reply clears and refills it in place.
     */
    public List<String> get_info()
    {
        return HW_INFO;
    }

    /**
     * Payload is GET_ALL_FILE_NAME followed by the name's bytes from getBytes, unlike the other
     * name commands, which send each char's low byte.
     */
    public byte[] get_all_file_name_cmd(String dir_name)
    {
        byte[] name_byte = dir_name.getBytes();
        int[] dir_name_char = new int[name_byte.length+1];
        dir_name_char[0] = GET_ALL_FILE_NAME;
        for(int c= 0;c<name_byte.length;c++)
            dir_name_char[c+1] = name_byte[c];
        return  string_packet_generator(dir_name_char);
    }

    public byte[] getStatus_CMD()
    {
        return  string_packet_generator(new int[]{GET_DEVICE_STATUS});
    }

    /**
     * Set by a TRIGER sample in unpack_data; TRIGGER_STATUS reads it and clears it, so each
     * trigger is reported once.
     */
    private boolean GET_TRIGGER=false;
    public boolean TRIGGER_STATUS()
    {
        boolean temp=GET_TRIGGER;
        GET_TRIGGER=false;
        return temp;
    }

    /**
     * Payload is {SD_USB, selection}; only the low byte of selection is sent.
     */
    public byte[] set_SD_USB(int selection)
    {
        return  string_packet_generator(new int[]{SD_USB,selection});
    }
    public byte[] get_all_dir_name_cmd()
    {
        return  string_packet_generator(new int[]{GET_ALL_DIR_NAME});
    }

    public byte[] barometer_offset_cmd()
    {
        return  string_packet_generator(new int[]{BAROMETER_OFFSET});
    }

    public byte[] Start_SD_cmd(String name)
    {
        return Start_cmd(START_OFFLINE,name,false);
    }

    /**
     * Calls load_Config first, so the working calibration fields are reloaded from
     * IMU_CONFIG_COEF. Values set only on the fields, as set_imu_config_file_header does, are
     * replaced. Start payload: START_TRANSMIT, method, Active_SENSOR, three zero bytes,
     * sampleRate, accRange, then the name's chars for START_OFFLINE and START_BOTH. A calibration
     * start uses rate code 1 instead of sampleRate. START_STOP sends only the first three bytes,
     * and any other method gives an empty array.
     */
    public byte[] Start_cmd(int Start_Method,String name,boolean calibration)
    {
        load_Config();
        if(!calibration)
        {
            if (Start_Method == START_ONLINE)
            {
                // With bit 7 set, Active_SENSOR widens to a negative int (0xFF becomes -1). The
                // byte cast in string_packet_generator restores the original byte, and the
                // checksum's low byte is unaffected.
                return string_packet_generator(new int[]{START_TRANSMIT, START_ONLINE,Active_SENSOR, 0, 0, 0,sampleRate,accRange});
            }
            else if (Start_Method == START_OFFLINE)
            {
                int[] name_buffer = new int[8 + name.length()];
                name_buffer[0] = START_TRANSMIT;
                name_buffer[1] = START_OFFLINE;
                name_buffer[2] = Active_SENSOR;
                name_buffer[3] = 0;
                name_buffer[4] = 0;
                name_buffer[5] = 0;
                name_buffer[6] = sampleRate;
                name_buffer[7] = accRange;
                // Each char is sent as its low byte only; characters above 0xFF lose their high
                // bits.
                for (int i = 0; i < name.length(); i++)
                {
                    name_buffer[i + 8] = name.charAt(i);
                }
                return string_packet_generator(name_buffer);
            }
            else if (Start_Method == START_BOTH)
            {
                int[] name_buffer = new int[8 + name.length()];
                name_buffer[0] = START_TRANSMIT;
                name_buffer[1] = START_BOTH;
                name_buffer[2] = Active_SENSOR;
                name_buffer[3] = 0;
                name_buffer[4] = 0;
                name_buffer[5] = 0;
                name_buffer[6] = sampleRate;
                name_buffer[7] = accRange;
                for (int i = 0; i < name.length(); i++)
                {
                    name_buffer[i + 8] = name.charAt(i);
                }
                return string_packet_generator(name_buffer);
            } else if (Start_Method == START_STOP)
            {
                return string_packet_generator(new int[]{START_TRANSMIT, START_STOP,Active_SENSOR});
            }
        }
        else
        {
            return string_packet_generator(new int[]{START_TRANSMIT, START_ONLINE, Active_SENSOR, 0, 0, 0,1,accRange});
        }
        return new byte[0];
    }

    public byte[] Clear_SD() {
        return string_packet_generator(new int[]{CLEAR_SD});
    }

    /**
     * Example: with imu and gnss on and the rest off, starting from 0xFF, bits 6, 4 and 3 are
     * cleared, giving 0xA7.
     */
    public void set_active_sensor(boolean imu, boolean gnss, boolean baro, boolean hr, boolean ecg)
    {
        USE_IMU = imu;
        USE_GNSS = gnss;
        USE_BAROMETER = baro;
        USE_HR = hr;
        USE_ECG = ecg;

        if(imu)
        {
            Active_SENSOR |=  (1 << 7);
        }
        else
            Active_SENSOR &= ~(1 << 7);

        if(baro)
        {
            Active_SENSOR |=  (1 << 6);
        }
        else
            Active_SENSOR &= ~(1 << 6);

        if(gnss)
        {
            Active_SENSOR |=  (1 << 5);
        }
        else
            Active_SENSOR &= ~(1 << 5);

        if(hr)
        {
            Active_SENSOR |=  (1 << 4);
        }
        else
            Active_SENSOR &= ~(1 << 4);

        if(ecg)
        {
            Active_SENSOR |=  (1 << 3);
        }
        else
            Active_SENSOR &= ~(1 << 3);


    }

    /**
     * Sends the old and new names joined by '&' after RENAME_FILE; a '&' inside either name would
     * make the split point ambiguous.
     */
    public byte[] rename_file_cmd(String file_name,String new_file_name)
    {
        String file_name_new = file_name + "&" + new_file_name;
        int[] file_name_char = new int[file_name_new.length()+1];
        file_name_char[0] = RENAME_FILE;
        for(int c= 0;c<file_name_new.length();c++)
        {
            file_name_char[c+1] = file_name_new.charAt(c);
        }
        return  string_packet_generator(file_name_char);
    }



    /**
     * The reply to this request is decoded by the IMU_CONFIGURATION case in Extract_data.
     */
    public byte[] get_IMU_config_cmd()
    {
        return string_packet_generator(new int[]{IMU_CONFIGURATION});
    }

    /**
     * Copies the working fields back into IMU_CONFIG_COEF in load_Config's order, so the
     * load_Config in a later Start_cmd keeps them.
     */
    public void SET_IMU_CONFIG_COEF(){
        IMU_CONFIG_COEF = new double[]{AccX_bias, AccY_bias, AccZ_bias, GyroX_bias, GyroY_bias, GyroZ_bias,MagX_bias,MagY_bias,MagZ_bias,
                Acc_fss,Gyro_fss,Mag_fss,MagX_scale,MagY_scale,MagZ_scale};
    }

    /**
     * Builds a 512-byte file header: marker bytes 0x0A to 0x0D at 64 to 67, the 15 coefficients as
     * 4-byte little-endian floats at 68 to 127, Sample_period cast to a byte at 128 and
     * Active_SENSOR at 129. Every other byte is zero. set_imu_config_file_header reads the same
     * layout back.
     */
    public byte[] get_bin_header()
    {
        byte[] header_info = new byte[512];
        header_info[64] = 0x0A;
        header_info[65] = 0x0B;
        header_info[66] = 0x0C;
        header_info[67] = 0x0D;

        // putFloat writes big-endian into the first four of the eight bytes. Copying bytes 3 down
        // to 0 stores them little-endian, the order byte2float reverses again.
        byte[] AccX_bias_byte = ByteBuffer.allocate(8).putFloat((float)AccX_bias).array();
        header_info[68] = AccX_bias_byte[3];
        header_info[69] = AccX_bias_byte[2];
        header_info[70] = AccX_bias_byte[1];
        header_info[71] = AccX_bias_byte[0];


        byte[] AccY_bias_byte = ByteBuffer.allocate(8).putFloat((float)AccY_bias).array();
        header_info[72] = AccY_bias_byte[3];
        header_info[73] = AccY_bias_byte[2];
        header_info[74] = AccY_bias_byte[1];
        header_info[75] = AccY_bias_byte[0];

        byte[] AccZ_bias_byte = ByteBuffer.allocate(8).putFloat((float)AccZ_bias).array();
        header_info[76] = AccZ_bias_byte[3];
        header_info[77] = AccZ_bias_byte[2];
        header_info[78] = AccZ_bias_byte[1];
        header_info[79] = AccZ_bias_byte[0];

        byte[] GyroX_bias_byte = ByteBuffer.allocate(8).putFloat((float)GyroX_bias).array();
        header_info[80] = GyroX_bias_byte[3];
        header_info[81] = GyroX_bias_byte[2];
        header_info[82] = GyroX_bias_byte[1];
        header_info[83] = GyroX_bias_byte[0];

        byte[] GyroY_bias_byte = ByteBuffer.allocate(8).putFloat((float)GyroY_bias).array();
        header_info[84] = GyroY_bias_byte[3];
        header_info[85] = GyroY_bias_byte[2];
        header_info[86] = GyroY_bias_byte[1];
        header_info[87] = GyroY_bias_byte[0];

        byte[] GyroZ_bias_byte = ByteBuffer.allocate(8).putFloat((float)GyroZ_bias).array();
        header_info[88] = GyroZ_bias_byte[3];
        header_info[89] = GyroZ_bias_byte[2];
        header_info[90] = GyroZ_bias_byte[1];
        header_info[91] = GyroZ_bias_byte[0];

        byte[] MagX_bias_byte = ByteBuffer.allocate(8).putFloat((float)MagX_bias).array();
        header_info[92] = MagX_bias_byte[3];
        header_info[93] = MagX_bias_byte[2];
        header_info[94] = MagX_bias_byte[1];
        header_info[95] = MagX_bias_byte[0];

        byte[] MagY_bias_byte = ByteBuffer.allocate(8).putFloat((float)MagY_bias).array();
        header_info[96] = MagY_bias_byte[3];
        header_info[97] = MagY_bias_byte[2];
        header_info[98] = MagY_bias_byte[1];
        header_info[99] = MagY_bias_byte[0];

        byte[] MagZ_bias_byte = ByteBuffer.allocate(8).putFloat((float)MagZ_bias).array();
        header_info[100] = MagZ_bias_byte[3];
        header_info[101] = MagZ_bias_byte[2];
        header_info[102] = MagZ_bias_byte[1];
        header_info[103] = MagZ_bias_byte[0];

        byte[] Acc_fss_byte = ByteBuffer.allocate(8).putFloat((float)Acc_fss).array();
        header_info[104] = Acc_fss_byte[3];
        header_info[105] = Acc_fss_byte[2];
        header_info[106] = Acc_fss_byte[1];
        header_info[107] = Acc_fss_byte[0];

        byte[] Gyro_fss_byte = ByteBuffer.allocate(8).putFloat((float)Gyro_fss).array();
        header_info[108] = Gyro_fss_byte[3];
        header_info[109] = Gyro_fss_byte[2];
        header_info[110] = Gyro_fss_byte[1];
        header_info[111] = Gyro_fss_byte[0];

        byte[] Mag_fss_byte = ByteBuffer.allocate(8).putFloat((float)Mag_fss).array();
        header_info[112] = Mag_fss_byte[3];
        header_info[113] = Mag_fss_byte[2];
        header_info[114] = Mag_fss_byte[1];
        header_info[115] = Mag_fss_byte[0];

        byte[] MagX_scale_byte = ByteBuffer.allocate(8).putFloat((float)MagX_scale).array();
        header_info[116] = MagX_scale_byte[3];
        header_info[117] = MagX_scale_byte[2];
        header_info[118] = MagX_scale_byte[1];
        header_info[119] = MagX_scale_byte[0];

        byte[] MagY_scale_byte = ByteBuffer.allocate(8).putFloat((float)MagY_scale).array();
        header_info[120] = MagY_scale_byte[3];
        header_info[121] = MagY_scale_byte[2];
        header_info[122] = MagY_scale_byte[1];
        header_info[123] = MagY_scale_byte[0];

        byte[] MagZ_scale_byte = ByteBuffer.allocate(8).putFloat((float)MagZ_scale).array();
        header_info[124] = MagZ_scale_byte[3];
        header_info[125] = MagZ_scale_byte[2];
        header_info[126] = MagZ_scale_byte[1];
        header_info[127] = MagZ_scale_byte[0];

        // The fraction is dropped; the periods 100, 20, 10, 5 and 4 from Set_IMU_sample_rate all
        // fit in one byte.
        header_info[128] = (byte) Sample_period;

        header_info[129] = Active_SENSOR;

        return header_info;
    }

    /**
     * Accepts a header only when the four marker bytes match; it then overwrites the working
     * calibration fields, Sample_period and Active_SENSOR, and the array must reach index 129. On
     * a mismatch it returns false and changes nothing. IMU_CONFIG_COEF is left as is, so unless
     * SET_IMU_CONFIG_COEF runs, Start_cmd reloads the older values.
     */
    public boolean set_imu_config_file_header(byte[] header_raw)
    {

        int[] header = Convert2Unsigned(header_raw);

        if(header[64] == 0x0A && header[65] == 0x0B && header[66] == 0x0C && header[67] == 0x0D)
        {
            AccX_bias = byte2float(new int[]{header[68], header[69], header[70], header[71]});
            AccY_bias = byte2float(new int[]{header[72], header[73], header[74], header[75]});
            AccZ_bias = byte2float(new int[]{header[76], header[77], header[78], header[79]});

            GyroX_bias = byte2float(new int[]{header[80], header[81], header[82], header[83]});
            GyroY_bias = byte2float(new int[]{header[84], header[85], header[86], header[87]});
            GyroZ_bias = byte2float(new int[]{header[88], header[89], header[90], header[91]});

            MagX_bias = byte2float(new int[]{header[92], header[93], header[94], header[95]});
            MagY_bias = byte2float(new int[]{header[96], header[97], header[98], header[99]});
            MagZ_bias = byte2float(new int[]{header[100], header[101], header[102], header[103]});

            Acc_fss = byte2float(new int[]{header[104], header[105], header[106], header[107]});
            Gyro_fss = byte2float(new int[]{header[108], header[109], header[110], header[111]});
            Mag_fss = byte2float(new int[]{header[112], header[113], header[114], header[115]});

            MagX_scale = byte2float(new int[]{header[116], header[117], header[118], header[119]});
            MagY_scale = byte2float(new int[]{header[120], header[121], header[122], header[123]});
            MagZ_scale = byte2float(new int[]{header[124], header[125], header[126], header[127]});

            Sample_period = (float) header[128];

            Active_SENSOR = (byte) header[129];

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the array itself; changes made by a caller take effect at the next load_Config.
     */
    public double[] getIMU_CONFIG_COEF()
    {
        return IMU_CONFIG_COEF;
    }

    /**
     * Stores the given array, not a copy, and loads it into the working fields. It needs at least
     * 15 entries in load_Config's order.
     */
    public void setIMU_CONFIG_COEF(double[] IMU_CONFIG_COEF)
    {
        this.IMU_CONFIG_COEF = IMU_CONFIG_COEF;
        load_Config();
    }

    private void load_Config(){

        AccX_bias = IMU_CONFIG_COEF[0];
        AccY_bias = IMU_CONFIG_COEF[1];
        AccZ_bias = IMU_CONFIG_COEF[2];
        GyroX_bias = IMU_CONFIG_COEF[3];
        GyroY_bias = IMU_CONFIG_COEF[4];
        GyroZ_bias = IMU_CONFIG_COEF[5];
        MagX_bias = IMU_CONFIG_COEF[6];
        MagY_bias = IMU_CONFIG_COEF[7];
        MagZ_bias = IMU_CONFIG_COEF[8];
        Acc_fss = IMU_CONFIG_COEF[9];
        Gyro_fss = IMU_CONFIG_COEF[10];
        Mag_fss = IMU_CONFIG_COEF[11];
        MagX_scale = IMU_CONFIG_COEF[12];
        MagY_scale = IMU_CONFIG_COEF[13];
        MagZ_scale = IMU_CONFIG_COEF[14];
    }

    public byte[] Shutdown_cmd() {
        return string_packet_generator(new int[]{SHUTDOWN});
    }
    /**
     * The second byte is 1 for true and 0 for false.
     */
    public byte[] otg_cmd(boolean i)
    {
        int otg_c=0;
        if(i)
            otg_c = 1;
        return string_packet_generator(new int[]{OTG_CONNECT,otg_c});
    }

    /**
     * Payload is REMOVE_FILE plus the name's chars, each sent as its low byte; remove_dir_cmd
     * builds the same layout with REMOVE_DIR.
     */
    public byte[] remove_file_cmd(String file)
    {
        int[] file_name_char = new int[file.length()+1];
        file_name_char[0] = REMOVE_FILE;
        for(int c= 0;c<file.length();c++)
        {
            file_name_char[c+1] = file.charAt(c);
        }
        return  string_packet_generator(file_name_char);
    }

    public byte[] remove_dir_cmd(String file)
    {
        int[] file_name_char = new int[file.length()+1];
        file_name_char[0] = REMOVE_DIR;
        for(int c= 0;c<file.length();c++)
        {
            file_name_char[c+1] = file.charAt(c);
        }
        return  string_packet_generator(file_name_char);
    }

    /**
     * With next true, only GET_FILE_BLOCK is sent and file_name is not read. With next false, the
     * request carries three zero bytes and then the name's chars.
     */
    public byte[] get_file_cmd(String file_name,boolean next)
    {
        if (next)
        {
            return string_packet_generator(new int[]{GET_FILE_BLOCK});
        } else
        {
            Log.e("get_file_cmd", file_name);
            int[] file_name_char = new int[file_name.length() + 4];
            file_name_char[0] = GET_FILE_BLOCK;
            file_name_char[1] = 0x0;
            file_name_char[2] = 0x0;
            file_name_char[3] = 0x0;
            for (int c = 0; c < file_name.length(); c++)
            {
                file_name_char[c + 4] = file_name.charAt(c);
            }
            return string_packet_generator(file_name_char);
        }
    }

    public byte[] Start(boolean calibration)
    {
        return Start_cmd(START_ONLINE, "",calibration);
    }

    public byte[] Stop()
    {
        return Start_cmd(START_STOP, "",false);
    }

    /**
     * Step 1 clears step1_calibration and sends {CALIBRATION, 0xA}. Step 3 derives per-axis
     * centres and scale factors from List_Mag_data and sends them. Step 2 and any other step
     * return an empty array. calibration_mode is set in every case.
     */
    public byte[] Calibration(int step)
    {
        calibration_mode = true;
        byte[] data = new byte[0];
        if(step==1)
        {
            step1_calibration=false;
            return string_packet_generator(new int[]{CALIBRATION, 0xA});
        }
        else if(step==2)
        {
        }
        else if(step==3)
        {
            // The extremes start at -32752 and 32752, so the first point sets both. With an empty
            // list they stay put, giving centres of 0, half ranges of -32752 and scales of exactly
            // 1.
            double[] Mag_max = {-32752, -32752, -32752};
            double[] Mag_min = {0x7FF0, 0x7FF0, 0x7FF0};
            for (double[] v : List_Mag_data)
            {
                for (int i = 0; i < 3; i++)
                {
                    if (v[i] > Mag_max[i])
                        Mag_max[i] = v[i];
                    if (v[i] < Mag_min[i])
                        Mag_min[i] = v[i];
                }
            }

            // offsets (centre) and half ranges of every axis
            double[] k = new double[]{(Mag_min[0] + Mag_max[0]) / 2, (Mag_min[1] + Mag_max[1]) / 2, (Mag_min[2] + Mag_max[2]) / 2, (Mag_max[0] - Mag_min[0]) / 2, (Mag_max[1] - Mag_min[1]) / 2, (Mag_max[2] - Mag_min[2]) / 2};
            // Scale = mean half range / axis half range. Example: half ranges 200, 100 and 150
            // give a mean of 150 and scales 0.75, 1.5 and 1.0, shrinking the long axis and
            // stretching the short one.
            double avg = (k[3] + k[4] + k[5]) / 3;
            k[3] = avg / k[3];
            k[4] = avg / k[4];
            k[5] = avg / k[5];
            // 26 entries: two leading bytes, then six floats of four little-endian bytes each, at
            // positions 2 + 4i.
            int[] k_int = {CALIBRATION, 0x64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            for (int i = 0; i < k.length; i++)
            {

                byte[] k_byte1 = ByteBuffer.allocate(8).putFloat((float) k[i]).array();
                Log.e("Calibration: ", i + "-> " + k[i]);
                k_int[i * 4 + 2] = k_byte1[3];
                k_int[i * 4 + 2 + 1] = k_byte1[2];
                k_int[i * 4 + 2 + 2] = k_byte1[1];
                k_int[i * 4 + 2 + 3] = k_byte1[0];
            }
            // Maps negative byte values back into 0 to 255 before framing; for example, -1 becomes
            // 255.
            for (int i = 0; i < k_int.length; i++)
            {
                if (k_int[i] < 0)
                    k_int[i] = k_int[i] + 256;
            }
            data = string_packet_generator(k_int);
        }

        return data;
    }

    /**
     * A new point closer than this to a stored point on all three axes counts as a duplicate.
     */
    private int mag_list_threshold = 10;
    /**
     * Rejects the new point if it lies within mag_list_threshold of any stored point on every
     * axis; for example, (100, 50, 20) is dropped when (105, 48, 29) is stored. The check compares
     * against every stored point in turn. Once the list holds more than calibration_node points,
     * step 2 ends and step 3 is flagged.
     */
    public void add_2_Maglist(double[] new_mg)
    {
        for (double[] v : List_Mag_data)
        {
            if (Math.abs(new_mg[0] - v[0]) < mag_list_threshold && Math.abs(new_mg[1] - v[1]) < mag_list_threshold && Math.abs(new_mg[2] - v[2]) < mag_list_threshold)
            {
                return;
            }
            Log.e("Mag value-->", new_mg[0] + " " + new_mg[1] + " " + new_mg[2]);
        }
        List_Mag_data.add(new_mg);
        if (List_Mag_data.size() > calibration_node)
        {
            step3_calibration = true;
            step2_calibration = false;
        }
    }

    public byte[] GET_info_cmd()
    {
        return string_packet_generator(new int[]{GET_INFO});
    }
    /**
     * Range codes 0 to 3 set accRange to 2, 4, 8 or 16. Any other code leaves accRange alone but
     * is still sent. The frame is {IMU_ACC_RANGE, code, 3}.
     */
    public byte[] Set_Acc_range(int range)
    {
        switch (range)
        {
            case 0:
                accRange = 2;
                break;
            case 1:
                accRange = 4;
                break;
            case 2:
                accRange = 8;
                break;
            case 3:
                accRange = 16;
                break;
        }
        return string_packet_generator(new int[]{IMU_ACC_RANGE, range, 3});
    }

    /**
     * Rate codes 1 to 5 select periods 100, 20, 10, 5 and 4; any other code keeps the previous
     * period. sampleRate becomes code - 1, so code 3 gives period 10 and sends rate byte 2.
     */
    public byte[] Set_IMU_sample_rate(int sample_rate)
    {

        switch (sample_rate)
        {
            case 1:
                Sample_period = 100;
                break;
            case 2:
                Sample_period = 20;
                break;
            case 3:
                Sample_period = 10;
                break;
            case 4:
                Sample_period = 5;
                break;
            case 5:
                Sample_period = 4;
                break;

        }
        sampleRate = sample_rate - 1;
        _madgwickAHRS.setSamplePeriod(Sample_period);
        return string_packet_generator(new int[]{IMU_SAMPLE_RATE, sampleRate});
    }


    /**
     * Drains the text lines; an empty list when no line was built since the last call.
     */
    public List<String> get_datastring_line()
    {
        List<String> data = new ArrayList<>();
        if (List_TEXT_data.size() > 0)
        {
            data.addAll(List_TEXT_data);
            List_TEXT_data.clear();
            Log.e("get_IMU: ", ""  + data.size());
        }
        return data;
    }

    /**
     * Column names for the text file, in the group order make_datastring_line uses: IMU, then
     * GNSS, barometer and HR, each only when its Active_SENSOR bit is set. ECG has no column.
     */
    public String get_File_Header()
    {

        String header = "Time(ms)";
        if (getBit(Active_SENSOR, 7) == 1)
        {
            header += "\t" + "Acc_x" + "\t" + "Acc_y" + "\t" + "Acc_z"+ "\t" + "Gyro_x"+ "\t" + "Gyro_y"+ "\t" + "Gyro_z"+ "\t" + "Mag_x"+ "\t" + "Mag_y"+ "\t" + "Mag_Z";
        }
        if (getBit(Active_SENSOR, 5) == 1)
        {
            header += "\tLatitude\tLongitude\tAltitude";
        }
        if (getBit(Active_SENSOR, 6) == 1)
        {
            header += "\tBarometer";
        }
        if (getBit(Active_SENSOR, 4) == 1)
        {
            header += "\tHR";
        }
        header+="\n";
        return header;
    }

    /**
     * Public names equal to the header columns, so callers can look columns up by name.
     */
    public static final String TAG_Time = "Time(ms)",
                                TAG_AccX = "Acc_x",
                                TAG_AccY = "Acc_y",
                                TAG_AccZ = "Acc_z",
                                TAG_GyroX = "Gyro_x",
                                TAG_GyroY = "Gyro_y",
                                TAG_GyroZ = "Gyro_z",
                                TAG_MagX = "Mag_x",
                                TAG_MagY = "Mag_y",
                                TAG_MagZ = "Mag_Z",
                                TAG_Lat = "Latitude",
                                TAG_Lon = "Longitude",
                                TAG_Al = "Altitude",
                                TAG_Bar = "Barometer",
                                TAG_HR = "HR";

    /**
     * Builds one line from the latest values, selected by the same Active_SENSOR bits as
     * get_File_Header. Every group ends with a tab except HR, so a line without HR ends in a tab
     * before the newline, whereas the header does not.
     */
    public void make_datastring_line()
    {
        String data = t_ms + "\t";

        if (getBit(Active_SENSOR, 7) == 1)
        {
            data += ACC[0] + "\t" + ACC[1] + "\t" + ACC[2]+ "\t" + GYRO[0]+ "\t" + GYRO[1]+ "\t" + GYRO[2]+ "\t" + MAG[0]+ "\t" + MAG[1]+ "\t" + MAG[2]+ "\t";
        }
        if (getBit(Active_SENSOR, 5) == 1)
        {
            // GNSS[0] and GNSS[1] (time and fix) are left out; only latitude, longitude and
            // altitude are written.
            data += GNSS[2] + "\t" + GNSS[3] + "\t" + GNSS[4] + "\t";
        }
        if (getBit(Active_SENSOR, 6) == 1)
        {
            data += Baro_value[1] + "\t";
        }
        if (getBit(Active_SENSOR, 4) == 1)
        {
            data += HR_value[1];
        }
        List_TEXT_data.add(data + "\n");
    }


    /**
     * Turns signed bytes into 0 to 255; for example, -120 becomes 136 (0x88). Comparisons with
     * START_BYTE and the shifts that build multi-byte values then work on plain values.
     */
    private int[] Convert2Unsigned(byte[] input)
    {
        int[] out = new int[input.length];
        for (int i = 0; i < input.length; i++)
        {
            if (input[i] < 0)
                out[i] = input[i] + 256;
            else
                out[i] = input[i];
        }

        return out;
    }

    /**
     * Keeps the low eight bits of each int, so 300 becomes 44 and 255 becomes -1.
     */
    public byte[] Intarray2Bytearray(int[] input)
    {
        byte[] out = new byte[input.length];
        for (int i = 0; i < input.length; i++)
        {
            out[i] = (byte) input[i];
        }

        return out;
    }

    private boolean ERR = false;
    /**
     * Accepts exactly one whole frame: the array length must equal payload length + 4. The
     * checksum is the low byte of the start byte, both length bytes and the payload summed.
     * Example: payload {0xFB, 0x05}, framed as 88 00 02 FB 05, sums to 394, so the checksum is
     * 0x8A. A matching frame goes to Extract_data, and true is returned even if Extract_data
     * rejects it; Status records that second result.
     */
    public boolean Extract_Step1_data(byte[] data){
        int[] data_int = Convert2Unsigned(data);

        if (data_int.length > 2 && data_int[0] == START_BYTE)
        {
            int data_len = (data_int[1] << 8) | data_int[2];
            if (data_int.length == 2 + data_len + 2)
            {
                int[] decode_data = new int[data_len];
                double sum = START_BYTE + data_int[1] + data_int[2];

                for (int i = 0; i < decode_data.length; i++)
                {
                    sum += data_int[i + 3];
                    decode_data[i] = data_int[i + 3];
                }
                if (((int) sum & 0xFF) != data_int[data_len+3])
                {
                    return false;
                }
                else
                {
                    Status = Extract_data(decode_data);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads four bytes as a little-endian float: they are reversed, then read in ByteBuffer's
     * default big-endian order. Example: 00 00 80 3F gives 1.0.
     */
    private double byte2float(int[] raw_data)
    {
        final ByteBuffer buffer = ByteBuffer.wrap(new byte[]{(byte) raw_data[3], (byte) raw_data[2], (byte) raw_data[1], (byte) raw_data[0]});
        return buffer.getFloat();
    }

    /**
     * Each axis is two bytes, high byte first, read as a signed 16-bit value. Bytes FF 38 give
     * -200; with Acc_fss 100 and a bias of 0.5 the result is -2 - 0.5 = -2.5. get_Gyro follows the
     * same steps with the gyro fields.
     */
    private double[] get_ACC(int[] raw_ACCx, int[] raw_ACCy, int[] raw_ACCz)
    {
        double x = (short) ((raw_ACCx[0] << 8) | raw_ACCx[1]);
        x = (x / (Acc_fss))  - AccX_bias;
        double y = (short) ((raw_ACCy[0] << 8) | raw_ACCy[1]);
        y = (y / (Acc_fss))  - AccY_bias;
        double z = (short) ((raw_ACCz[0] << 8) | raw_ACCz[1]);
        z = (z / (Acc_fss))  - AccZ_bias;
        return new double[]{x, y, z};
    }

    private double[] get_Gyro(int[] raw_GYROx, int[] raw_GYROy, int[] raw_GYROz)
    {
        double x = (short) ((raw_GYROx[0] << 8) | raw_GYROx[1]);
        x = (x / Gyro_fss) - GyroX_bias;
        double y = (short) ((raw_GYROy[0] << 8) | raw_GYROy[1]);
        y = (y / Gyro_fss) - GyroY_bias;
        double z = (short) ((raw_GYROz[0] << 8) | raw_GYROz[1]);

        z = (z / Gyro_fss) - GyroZ_bias;
        return new double[]{x, y, z};
    }

    /**
     * During step 2 the signed counts are returned unscaled. Otherwise x = (count * Mag_fss -
     * MagX_bias) * MagX_scale, and likewise for y and z. Example: count 300, Mag_fss 0.5, bias 100
     * and scale 1.5 give (150 - 100) * 1.5 = 75.
     */
    private double[] get_Mag(int[] raw_MAGx, int[] raw_MAGy, int[] raw_MAGz)
    {
        double x, y, z;
        if (step2_calibration)
        {
            x = (short) ((raw_MAGx[0] << 8) | raw_MAGx[1]);
            y = (short) ((raw_MAGy[0] << 8) | raw_MAGy[1]);
            z = (short) ((raw_MAGz[0] << 8) | raw_MAGz[1]);
        }
        else
        {
            x = (short) ((raw_MAGx[0] << 8) | raw_MAGx[1]);
            x = (x * (Mag_fss) - MagX_bias) * MagX_scale;

            y = (short) ((raw_MAGy[0] << 8) | raw_MAGy[1]);
            y = (y * (Mag_fss) - MagY_bias) * MagY_scale;

            z = (short) ((raw_MAGz[0] << 8) | raw_MAGz[1]);
            z = (z * (Mag_fss) - MagZ_bias) * MagZ_scale;
        }


        return new double[]{x, y, z};
    }

    /**
     * Starts true, so before the first status reply the getters below return 0, 0 and a null name
     * rather than their false-branch defaults.
     */
    private boolean Offline_Capture_Status = true;

    public boolean get_Offline_Capture_Status()
    {
        return Offline_Capture_Status;
    }

    public void set_Offline_Capture_Status(boolean f)
    {
        Offline_Capture_Status = f;
    }

    private int Offline_Capture_Duration = 0;

    public int get_Offline_Capture_Duration()
    {
        if (Offline_Capture_Status)
            return Offline_Capture_Duration;
        else
            return 0;
    }

    private int Offline_Capture_BodyLocation = 0;

    public int get_Offline_Capture_BodyLocation()
    {
        if (Offline_Capture_Status)
            return Offline_Capture_BodyLocation;
        else
            return 0;
    }

    private String Offline_Capture_Name;

    public String get_Offline_Capture_Name()
    {
        if (Offline_Capture_Status)
            return Offline_Capture_Name;
        else
            return "";
    }

    private void set_Mark(double mark)
    {
        Event_List.add(mark);
    }

    public List<Double> get_Event_list()
    {
        List<Double> Mark_data = new ArrayList<>();
        if (Event_List.size() > 0)
        {
            Mark_data.addAll(Event_List);
            Event_List.clear();
        }
        return Mark_data;
    }

    /**
     * Passes through only the listed codes and maps everything else to 0. After a GET_INFO reply
     * (0x64, which is 100) this returns 0, and the same holds for GET_DEVICE_STATUS, which is not
     * listed either.
     */
    public int get_Status_code(){
        switch(Status_CODE){
            case BAD_COMMUNICATION:
                return BAD_COMMUNICATION;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 50:
                return 50;
            case 51:
                return 51;
            case DOWNLOAD_COMPLETED:
                return DOWNLOAD_COMPLETED;
            case 53:
                return 53;
            case SD_USB:
                return SD_USB;
            case SHUTDOWN:
                return SHUTDOWN;
            default:
                return 0;
        }
    }

    /**
     * True when Double.parseDouble accepts the string; " 2.5 " and "NaN" give true, "2,5" gives
     * false. A null argument throws NullPointerException, which this method does not catch.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            double d = Double.parseDouble(str);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /////////////////////////////////////////////////filter
    private void filter_update()
    {
        // Runs 100 filter updates on the same sample, each with a step of Sample_period / 100000,
        // so the steps add up to Sample_period / 1000. For period 10 that is 100 steps of 0.0001,
        // 0.01 in total. The y and z values of the accelerometer and gyro are negated; the
        // magnetometer values are passed unchanged.
        for (int i = 0; i < 100; i++)
        {
            _madgwickAHRS.update((float) GYRO[0], (float)(GYRO[1]*-1), (float) (GYRO[2]*-1),(float) ACC[0], (float) (ACC[1]*-1), (float) (ACC[2]*-1), (float) MAG[0], (float) MAG[1], (float) MAG[2],Sample_period/100000f);
        }
        // Each IMU record adds one quaternion and one Euler row stamped with t_ms.
        q = _madgwickAHRS.getQuaternion();
        List_Q.add(q);
        float[] e_row = new float[4];
        float[] e = get_euler(q);
        e_row[0] = (float) t_ms;
        e_row[1] = e[0];
        e_row[2] = e[1];
        e_row[3] = e[2];
        List_Euler.add(e_row);
    }

    /**
     * Frames a payload as START_BYTE, length high byte, length low byte, the payload bytes and a
     * checksum. The sum mixes signed length bytes with plain ints, but only its low byte is kept,
     * and adding or removing 256 never changes that. Example: {GET_INFO} becomes 88 00 01 64 with
     * checksum 0xED.
     */
    private byte[] string_packet_generator(int[] packet_data)
    {
        byte[] packet = new byte[packet_data.length + 4];
        packet[0] = (byte) START_BYTE;
        packet[1] = (byte) (packet_data.length >> 8);
        packet[2] = (byte) (packet_data.length);
        int sum = packet[1] + START_BYTE + packet[2];
        for (int i = 0; i < packet_data.length; i++)
        {
            packet[i + 3] = (byte) packet_data[i];
            sum += packet_data[i];
        }
        packet[packet_data.length + 3] = (byte) (sum & 0xFF);
        return packet;
    }

    /**
     * Dispatches on the payload's first byte, updating fields and queues. Status_CODE is set to
     * the command, or for ACK and FAILD to the byte after it. Returns false for FAILD, a wrongly
     * sized IMU_CONFIGURATION and unknown commands. Each case assumes the payload is long enough
     * for its layout.
     */
    public boolean Extract_data(int[] main_data)
    {
        switch (main_data[0])
        {
            case GET_TRIGER:
                // The four bytes after the command are a little-endian float, which is stored as a
                // trigger mark.
                set_Mark(byte2float(new int[]{main_data[1],main_data[2],main_data[3],main_data[4]}));
                Status_CODE = GET_TRIGER;
                return true;
            case GET_DEVICE_STATUS:
                // Layout: [1] battery, [2] storage flag ('d' or 'e'; other values leave the SD and
                // USB flags unchanged), [3..6] and [7..10] SD size and free size as little-endian
                // floats, [11] offline-capture flag. When that flag is 1, the layout continues
                // with [12..15] duration as a big-endian int, [16] body location and [17..] the
                // capture name, one char per byte.
                Battery_value = main_data[1];

                switch(main_data[2])
                {
                    case 'd':
                        SD_availability = false;
                        SD_selected = true;
                        USB_availability = false;
                        USB_selected = false;
                        break;
                    case 'e':
                        SD_availability = true;
                        SD_selected = true;
                        USB_availability = false;
                        USB_selected = false;
                        break;
                }

                SD_size = byte2float(new int[]{main_data[3], main_data[4], main_data[5], main_data[6]});
                SD_Free_Size = byte2float(new int[]{main_data[7], main_data[8], main_data[9], main_data[10]});
                // For any value but 1 only the status flag changes. Duration, location and name
                // keep their old values, but the getters return 0 or "" while the flag is false.
                if (main_data[11] == 1)
                {
                    Offline_Capture_Status = true;
                    Offline_Capture_Duration = (main_data[12] << 24) | (main_data[13] << 16) | (main_data[14] << 8) | main_data[15];
                    Offline_Capture_BodyLocation = main_data[16];
                    String fn = "";
                    int[] fn_ = Arrays.copyOfRange(main_data, 17, main_data.length);
                    for (int f = 0; f < fn_.length; f++)
                    {
                        fn += ((char) fn_[f]);
                    }
                    Offline_Capture_Name = fn;
                }
                else
                {
                    Offline_Capture_Status = false;
                }
                Status_CODE = GET_DEVICE_STATUS;
                Log.e("HW", "Offline_Capture_Status: " + Offline_Capture_Status);
                return true;
            case GET_ALL_FILE_NAME:
                String fl_name = "";
                int[] file_list = Arrays.copyOfRange(main_data, 1, main_data.length);
                for (int c = 0; c < file_list.length; c++)
                {
                    fl_name += ((char) file_list[c]);
                }
                // Names are '|'-separated and appended. split drops trailing empty names, but an
                // empty payload still adds one empty string.
                String[] f_list = fl_name.split("\\|");

                for (String n : f_list)
                {
                    List_file_name.add(n);
                }
                Status_CODE = GET_ALL_FILE_NAME;
                return true;
            case GET_DATA:
                try
                {
                    // The command byte is dropped and bytes carried from the previous block go in
                    // front, so a record cut at a block boundary is decoded whole.
                    int[] buffer = Arrays.copyOfRange(main_data, 1, main_data.length);
                    int[] combine = new int[buffer.length + last_convert_buffer_index];
                    System.arraycopy(convert_buffer, 0, combine, 0, last_convert_buffer_index);
                    System.arraycopy(buffer, 0, combine, last_convert_buffer_index, buffer.length);
                    last_convert_buffer_index = 0;
                    unpack_data(combine, 0, false);
                    Status_CODE = GET_DATA;
                    // The raw payload is collected for later retrieval through get_bin_data,
                    // except when BSN_Service.getRecordType() returns 2.
                    if (BSN_Service.getRecordType() !=2)
                    {
                        for (int i = 1; i < main_data.length; i++)
                        {
                            List_BIN_data.add((byte) main_data[i]);
                        }
                    }
                }
                catch (Exception o)
                {
                    throw o;
                }
                return true;
            case GET_ALL_DIR_NAME:
                String dr_name = "";
                int[] dir_list = Arrays.copyOfRange(main_data, 1, main_data.length);
                for (int c = 0; c < dir_list.length; c++)
                {
                    dr_name += ((char) dir_list[c]);
                }
                String[] d_list = dr_name.split("\\|");

                for (String n : d_list)
                {
                    List_Dir_name.add(n);
                }
                Status_CODE = GET_ALL_DIR_NAME;
                return true;
            // The payload without its command byte is copied into File_buffer, which grows when
            // the block is longer than the buffer.
            case GET_FILE_BLOCK:
                int[] file_block = Arrays.copyOfRange(main_data, 1, main_data.length);
                if (file_block.length > File_buffer.length)
                {
                    File_buffer = new byte[file_block.length];
                }
                for (int c = 0; c < file_block.length; c++)
                {
                    File_buffer[c] = (byte) file_block[c];
                }
                File_buffer_index = file_block.length;
                Status_CODE = GET_FILE_BLOCK;
                return true;
            // Status_CODE takes the code the device sent after ACK, which get_Status_code then
            // filters.
            case ACK:
                Log.w("ACK ", "DONE...");
                Done = true;
                Status_CODE = main_data[1];
                ERR = false;
                return true;

            case GET_INFO:
                // Fields are '&'-separated and replace HW_INFO's previous content.
                String info = "";
                int[] file_info = Arrays.copyOfRange(main_data, 1, main_data.length);

                for (int c = 0; c < file_info.length; c++)
                {
                    info += ((char) file_info[c]);
                }
                String[] f_info = info.split("&");
                HW_INFO.clear();
                for (String n : f_info)
                {
                    HW_INFO.add(n);
                }
                // With at least 15 fields, field 14 must be an integer string, because parseInt
                // throws otherwise. With fewer fields, accRange falls back to 16.
                if(f_info.length > 14 && f_info[14]!= null)
                    accRange = Integer.parseInt(f_info[14]);
                else
                    accRange = 16;
                Status_CODE = GET_INFO;
                return true;
            // Returning false here makes Extract_Step1_data set Status to false.
            case FAILD:
                Log.w("ACK ", "FAILD...");
                ERR = true;
                Done = false;
                Status_CODE = main_data[1];
                return false;
            case IMU_CONFIGURATION:

                // 62 bytes: the command, fifteen little-endian floats in IMU_CONFIG_COEF order,
                // and accRange in the last byte. Any other length returns false and changes
                // nothing.
                if(main_data.length == 62)
                {
                    Log.w("IMU_CONFIGURATION ", "DONE...");
                    AccX_bias = byte2float(new int[]{main_data[1], main_data[2], main_data[3], main_data[4]});
                    AccY_bias = byte2float(new int[]{main_data[5], main_data[6], main_data[7], main_data[8]});
                    AccZ_bias = byte2float(new int[]{main_data[9], main_data[10], main_data[11], main_data[12]});

                    GyroX_bias = byte2float(new int[]{main_data[13], main_data[14], main_data[15], main_data[16]});
                    GyroY_bias = byte2float(new int[]{main_data[17], main_data[18], main_data[19], main_data[20]});
                    GyroZ_bias = byte2float(new int[]{main_data[21], main_data[22], main_data[23], main_data[24]});

                    MagX_bias = byte2float(new int[]{main_data[25], main_data[26], main_data[27], main_data[28]});
                    MagY_bias = byte2float(new int[]{main_data[29], main_data[30], main_data[31], main_data[32]});
                    MagZ_bias = byte2float(new int[]{main_data[33], main_data[34], main_data[35], main_data[36]});

                    Acc_fss = byte2float(new int[]{main_data[37], main_data[38], main_data[39], main_data[40]});
                    Gyro_fss = byte2float(new int[]{main_data[41], main_data[42], main_data[43], main_data[44]});
                    Mag_fss = byte2float(new int[]{main_data[45], main_data[46], main_data[47], main_data[48]});

                    MagX_scale = byte2float(new int[]{main_data[49], main_data[50], main_data[51], main_data[52]});
                    MagY_scale = byte2float(new int[]{main_data[53], main_data[54], main_data[55], main_data[56]});
                    MagZ_scale = byte2float(new int[]{main_data[57], main_data[58], main_data[59], main_data[60]});

                    Log.e("Extract_data","accRange "+main_data[61]);
                    accRange = main_data[61];
                    // Writes the new values into IMU_CONFIG_COEF, so the load_Config at the next
                    // start keeps them.
                    SET_IMU_CONFIG_COEF();
                    Status_CODE = IMU_CONFIGURATION;
                    return true;
                }

                return false;
            default:
                return false;

        }
    }

    /**
     * Storage flags and sizes, filled by GET_DEVICE_STATUS replies.
     */
    private boolean SD_availability = false;
        public boolean SD_isAvailable()
        {
            return SD_availability;
        }

    private boolean SD_selected = false;
        public boolean SD_isSelected()
        {
            return SD_selected;
        }

    private boolean USB_availability = false;
        public boolean USB_isAvailable()
        {
            return USB_availability;
        }
    private boolean USB_selected = false;
        public boolean USB_isSelected()
        {
            return USB_selected;
        }

    private double SD_size = 0;
        public double getSD_size() {
            return SD_size;
        }
    private double SD_Free_Size = 0;
        public double getSD_freeSize() {
            return SD_Free_Size;
        }

    /**
     * Decodes a record stream. Each record is a TIME_DATA tag with a 4-byte big-endian time stamp,
     * followed by tagged samples up to the next TIME_DATA tag. A record counts as finished only
     * when the next tag is seen, so the bytes from the last record start onward are copied into
     * convert_buffer for the next call. Bytes before a tag are skipped; an unknown sample tag
     * drops its record's time entry and is counted in invalidData.
     */
    private void unpack_data(int[] data,int start_idx,boolean previous)
    {

        int array_size = data.length;
        int i=start_idx;
        boolean error=false;
        while(i<array_size)
        {
            // The tag and four time bytes must fit; with six or fewer bytes left, the rest is
            // carried over.
            if(i+5<array_size)
            {
                if(data[i]!=TIME_DATA)
                {
                    // skip bytes until the next time stamp
                    i++;
                    // Once a sample has run past the end, scanning stops at the first non-tag byte
                    // instead of searching further.
                    if(error)
                    {
                        break;
                    }
                    continue;
                }
                last_packet_index = i;
                i++;
                // The entry's first value is the tag's stream position: File_block_counter 2,
                // buffer_size 512 and tag index 10 give 1034. The four post-increments read the
                // time stamp high byte first.
                List_Time_data.add(new Integer[]{File_block_counter * buffer_size + i - 1, (data[i++] << 24) | (data[i++] << 16) | (data[i++] << 8) | data[i++]});
                t_ms = List_Time_data.get(List_Time_data.size() - 1)[1];
                boolean valid = false;

                // Each case leaves i on its sample's last byte; the ++i at the bottom of the loop
                // then moves to the next tag.
                samples:
                while (data[i] != TIME_DATA)
                {
                    switch (data[i])
                    {
                        // Layout: tag, fix byte, then latitude, longitude and altitude as
                        // big-endian ints, so 14 bytes must follow the tag. Latitude and longitude
                        // are scaled by 1e-7, so 123456789 becomes 12.3456789; altitude stays the
                        // raw int.
                        case GNSS_DATA:
                            if ((i + 14) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            USE_GNSS = true;

                            i++;
                            int fix = data[i++];
                            int[] d1 = new int[4];
                            d1[0] = data[i++];
                            d1[1] = data[i++];
                            d1[2] = data[i++];
                            d1[3] = data[i++];

                            int[] d2 = new int[4];
                            d2[0] = data[i++];
                            d2[1] = data[i++];
                            d2[2] = data[i++];
                            d2[3] = data[i++];

                            int[] d3 = new int[4];
                            d3[0] = data[i++];
                            d3[1] = data[i++];
                            d3[2] = data[i++];
                            d3[3] = data[i];

                            int lat = (d1[0] << 24) | (d1[1] << 16) | (d1[2] << 8) | d1[3];
                            int lon = (d2[0] << 24) | (d2[1] << 16) | (d2[2] << 8) | d2[3];
                            int alt = (d3[0] << 24) | (d3[1] << 16) | (d3[2] << 8) | d3[3];
                            GNSS = new double[]{t_ms, fix, lat * Math.pow(10, -7), lon * Math.pow(10, -7), alt};
                            valid = true;
                            break;

                        // Layout: tag plus a 4-byte little-endian float.
                        case BARO_DATA:

                            if ((i + 5) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            USE_BAROMETER = true;

                            i++;

                            int[] d = new int[4];
                            d[0] = data[i++];
                            d[1] = data[i++];
                            d[2] = data[i++];
                            d[3] = data[i];


                            Baro_value = new double[]{t_ms, byte2float(d)};
                            valid = true;
                            break;
                        // Battery samples update Battery_value but do not make the record valid.
                        case Battry_DATA:
                            if ((i + 1) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            Battery_value= data[++i];
                            break;
                        // Euler samples are stepped over: the index moves 16 bytes ahead without
                        // reading them.
                        case EULER:
                            if ((i + 16) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            i+=16;
                            break;
                        // Marks a trigger at the record's time stamp and steps over the one byte
                        // after the tag.
                        case TRIGER:
                            if ((i + 1) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            valid = true;
                            GET_TRIGGER = true;
                            set_Mark( t_ms);
                            i++;
                            break;
                        // Layout: tag plus one heart-rate byte.
                        case HR_DATA:
                            if ((i + 1) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            USE_HR = true;
                            valid = true;
                            HR_value = new double[]{t_ms, data[++i]};
                            break;
                        // Layout: tag, count, then count triples of bytes, each triple stored as
                        // one row.
                        case ECG_DATA:
                            if ((i + 13) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            USE_ECG = true;
                            valid = true;
                            int len = data[++i];
                            for (int j = 0; j < len; j++)
                            {
                                List_ECG_data.add(new double[]{data[++i], data[++i], data[++i]});
                            }
                            break;
                        // Layout: tag plus 18 bytes holding acc, gyro and mag x, y, z as
                        // big-endian 16-bit pairs.
                        case IMU_DATA:
                            if ((i + 18) >= array_size)
                            {
                                error = true;
                                break;
                            }
                            // Decimation example with resolution 2: the first sample only raises
                            // the counter to 2 and is skipped; the second matches, is decoded and
                            // resets the counter to 1. Skipped samples leave ACC, GYRO and MAG
                            // unchanged and do not make the record valid.
                            if (resolution_counter != resolution)
                            {
                                resolution_counter++;
                                i += 18;
                            }
                            else
                            {
                                resolution_counter = 1;
                                USE_IMU = true;
                                valid = true;

                                int[] xa = new int[2];
                                int[] ya = new int[2];
                                int[] za = new int[2];

                                int[] xg = new int[2];
                                int[] yg = new int[2];
                                int[] zg = new int[2];

                                int[] xm = new int[2];
                                int[] ym = new int[2];
                                int[] zm = new int[2];

                                xa[0] = data[++i];
                                xa[1] = data[++i];

                                ya[0] = data[++i];
                                ya[1] = data[++i];

                                za[0] = data[++i];
                                za[1] = data[++i];

                                xg[0] = data[++i];
                                xg[1] = data[++i];

                                yg[0] = data[++i];
                                yg[1] = data[++i];

                                zg[0] = data[++i];
                                zg[1] = data[++i];

                                xm[0] = data[++i];
                                xm[1] = data[++i];

                                ym[0] = data[++i];
                                ym[1] = data[++i];

                                zm[0] = data[++i];
                                zm[1] = data[++i];

                                ACC = get_ACC(xa, ya, za);
                                GYRO = get_Gyro(xg, yg, zg);
                                MAG = get_Mag(xm, ym, zm);

                            }
                            break;

                        default:
                            // An unknown tag discards the time entry added for this record. The
                            // outer scan then resumes at that byte, looking for the next
                            // TIME_DATA.
                            Log.e("Invalid data Structure :: ", data[i] + " --->" + data[i]);
                            Log.e("Invalid: ", "List_Time_data: "+List_Time_data.size());
                            List_Time_data.remove(List_Time_data.size() - 1);
                            invalidData++;
                            valid = false;
                            break samples;
                    }

                    if (error)
                    {
                        break;
                    }
                    // Running off the end before the next TIME_DATA tag means the record may be
                    // incomplete, so it is flagged and carried over.
                    if (++i >= array_size)
                    {
                        error = true;
                        break;
                    }
                }

                // A valid record appends one row to each queue whose USE_ flag is set, runs the
                // filter for IMU data and, only when resolution is 1, adds a text line. The flags
                // are then cleared so the next record starts fresh; USE_ECG is not cleared.
                if (valid)
                {
                    if (USE_IMU)
                    {
                        List_IMU_data.add(new double[]{t_ms, ACC[0], ACC[1], ACC[2], GYRO[0], GYRO[1], GYRO[2], MAG[0], MAG[1], MAG[2]});
                    }
                    if (USE_GNSS)
                    {
                        List_GNSS_data.add(GNSS);
                    }
                    if (USE_BAROMETER)
                    {
                        List_Baro_data.add(Baro_value);
                    }
                    if (USE_HR)
                    {
                        List_HR_data.add(HR_value);

                    }
                    if (USE_IMU)
                    {
                        filter_update();
                    }
                    if (resolution == 1)
                    {
                        make_datastring_line();
                    }

                    USE_IMU = false;
                    USE_GNSS = false;
                    USE_BAROMETER = false;
                    USE_HR = false;

                }
            }
            else
            {
                error=true;
                break;
            }
        }

        // Copies everything from the last record start to the end into convert_buffer, after
        // anything already there. When the 512-entry buffer fills, the exception is caught and the
        // remaining bytes are dropped.
        if(error)
        {
            // keep the unfinished packet for the next block
            try
            {
                for(int j=last_packet_index; j<array_size; j++)
                {

                    convert_buffer[last_convert_buffer_index]=data[j];
                    last_convert_buffer_index++;
                }
                Log.e("INDEX", last_packet_index+ "   " + last_convert_buffer_index);
            }
            catch (Exception e)
            {
                // the remaining bytes do not fit into the buffer
            }
        }

        // Incremented once per call, whether or not anything was decoded.
        File_block_counter++;
    }

    /**
     * Decodes a block read from a stored file the same way GET_DATA decodes live payloads: carried
     * bytes first, then the block's bytes converted to 0 to 255.
     */
    public void File_Bin2String(byte[] rawData)
    {

        int[] raw_Data_ = Convert2Unsigned(rawData);
        int[] combine = new int[rawData.length + last_convert_buffer_index];
        System.arraycopy(convert_buffer, 0, combine, 0, last_convert_buffer_index);
        System.arraycopy(raw_Data_, 0, combine, last_convert_buffer_index, rawData.length);
        last_convert_buffer_index = 0;
      unpack_data(combine, 0, true);
    }


    /**
     * Call before decoding a new file or stream. Drops carried bytes and restarts stream positions
     * and the IMU decimation count; invalidData is left as is.
     */
    public void download_buff_clear()
    {
        last_convert_buffer_index = 0;
        File_block_counter = 0;
        resolution_counter = 1;
    }

    /**
     * Works on signed bytes. Each pass of the loop either appends bytes from last_packet_index to
     * convert_buffer and stops, steps over a header too short to read, or checks one
     * GET_FILE_BLOCK frame and stops, so at most one payload is returned.
     */
    public List<int[]> unpack_layer0(byte[] data)
    {
        List<int[]> main_data = new ArrayList<>();

        int[] data_int;
        int i = 0;
        int packet_len = 0, SUM = 0;
        int cl = 0;
        while (i < data.length)
        {
            if (data[i] != START_BYTE)
            {
                for (int j = last_packet_index; j < data.length; j++)
                {
                    convert_buffer[last_convert_buffer_index] = data[j];
                    last_convert_buffer_index++;
                }
                break;
            }
            SUM += START_BYTE;

            if (data.length <= i + 3)
            {
                i++;
                continue;
            }

            packet_len = ((data[i + 1] << 8) | data[i + 2]);

            if (data[i + 3] == GET_FILE_BLOCK)
            {
                // The whole frame must be present: length bytes, command, cl - 1 payload bytes and
                // the checksum at i + cl + 3.
                if (data.length > packet_len + i + 4)
                {
                    cl = packet_len;

                    data_int = new int[cl - 1];
                    SUM += data[i + 1] + data[i + 2] + data[i + 3];
                    for (int j = 0; j < data_int.length; j++)
                    {
                        SUM += data[i + 4 + j];
                        data_int[j] = data[i + 4 + j];
                    }

                    if ((SUM & 0xFF) == data[cl + 3 + i])
                    {
                        last_packet_index = i + cl + 4;
                        main_data.add(data_int);
                    }
                }
                else
                {
                    Log.e("hw", "unpack_layer0: ");
                }
            }
            break;
        }

        return main_data;
    }

    /**
     * Splits a byte stream into GET_FILE_BLOCK payloads. Carried bytes go first; frames are found
     * at START_BYTE, checked against their checksum and returned without the command byte. A frame
     * whose tail has not arrived stops the scan, and the bytes from the end of the last good frame
     * onward are kept in convert_buffer for the next call.
     */
    public List<int[]> unpack_layer1(byte[] rawData)
    {


        int[] raw_Data_ = Convert2Unsigned(rawData);
        int[] combine = new int[raw_Data_.length + last_convert_buffer_index];
        System.arraycopy(convert_buffer, 0, combine, 0, last_convert_buffer_index);
        System.arraycopy(raw_Data_, 0, combine, last_convert_buffer_index, raw_Data_.length);
        last_convert_buffer_index = 0;
        List<int[]> out_ = new ArrayList<>();
        int i = 0;
        int SUM = 0;
        int cl = 0;
        while (i < combine.length)
        {
            if (combine[i] == START_BYTE)
            {
                SUM += START_BYTE;
                if (combine.length > i + 3)
                {
                    int packet_len = ((combine[i + 1] << 8) | combine[i + 2]);
                    if (combine[i + 3] == GET_FILE_BLOCK)
                    {
                        // Example: packet_len 3 is the command plus two payload bytes, so the
                        // frame spans 7 bytes with the checksum at i + 6. This check needs the
                        // array to be longer than i + 7.
                        if (combine.length > packet_len + i + 4)
                        {
                            cl = packet_len;
                            int[] decode_data_ = new int[cl - 1];
                            SUM += combine[i + 1] + combine[i + 2] + combine[i + 3];
                            for (int j = 0; j < decode_data_.length; j++)
                            {
                                SUM += combine[i + 4 + j];

                                decode_data_[j] = combine[i + 4 + j];
                            }
                            if ((SUM & 0xFF) == combine[cl + 3 + i])
                            {
                                last_packet_index = i + cl + 4;
                                // Jumps to the byte after the checksum (the i++ below adds the
                                // last step) and restarts the sum for the next frame.
                                i = last_packet_index - 1;
                                out_.add(decode_data_);
                                SUM = 0;
                            }

                        }
                        else
                        {
                            break;
                        }
                    }
                }
                else
                {
                    break;
                }
            }


            i++;

        }


        // i stops short of the end only when the scan broke early; then the bytes after the last
        // good frame are carried.
        if (i < combine.length)
        {
            for (int j = last_packet_index; j < combine.length; j++)
            {

                convert_buffer[last_convert_buffer_index] = combine[j];
                last_convert_buffer_index++;
            }
        }


        return out_;
    }
    /**
     * Count of records dropped for an unknown sample tag; clear_invalidData resets it and also
     * drops carried bytes.
     */
    public int invalidData=0;

    public int getInvalidData()
    {
        return this.invalidData;
    }
    public void clear_invalidData()
    {
        last_convert_buffer_index=0;
        this.invalidData =0;
    }

    /**
     * Reorders the filter's array so q[0] goes to the Quaternion's last argument, the slot that
     * holds 1 in the identity (0, 0, 0, 1) used for init_Q. The three angles come back in radians
     * and are converted to degrees.
     */
    public float[] get_euler(final float[] q)
    {
        Quaternion quat = new Quaternion(q[1], q[2], q[3], q[0]);
        final float[] angles = quat.toEuler();
        return new float[]{(float) (angles[0] * radian_toDegree), (float) (angles[1] * radian_toDegree), (float) (angles[2] * radian_toDegree)};
    }

    public void set_init_Q(float[] Q)
    {
        init_Q = new Quaternion(Q[0], Q[1], Q[2], Q[3]);
    }

    public void set_last_Q(float[] Q)
    {
        last_Q = new Quaternion(Q[0], Q[1], Q[2], Q[3]);
    }

    /**
     * Rotation between the two stored orientations: init_Q times the conjugate of last_Q, both
     * normalized first, turned into three angles in degrees.
     */
    public float[] Get_Goniometer_value()
    {
        init_Q.normalize();
        last_Q.normalize();
        last_Q.Conjugate();
        Quaternion quat = init_Q.multiply(last_Q);
        final float[] angles = quat.toEuler();
        return new float[]{(float) (angles[0] * radian_toDegree), (float) (angles[1] * radian_toDegree), (float) (angles[2] * radian_toDegree)};
    }

    /**
     * Drains the raw GET_DATA bytes collected since the last call.
     */
    public List<Byte> get_bin_data()
    {
        List<Byte> data = new ArrayList<>();
        if (List_BIN_data.size() > 0)
        {
            data.addAll(List_BIN_data);
            List_BIN_data.clear();
        }
        return data;
    }

    private void Measure_Angle()
    {

    }

    /**
     * Returns bit k as 0 or 1. The byte is sign-extended before the shift, which does not affect
     * bits 0 to 7. Example: 0xA7 gives 1 for k = 7 and 0 for k = 6.
     */
    public byte getBit(byte n, int k)
    {
        return  (byte) ((n >> k) & 0x1);
    }

}
