/*
 * Parses a tab-separated UTF-8 sensor log on a background thread and hands each valid row to the
 * listener as numbers. The first line is read as the header: substring tests on it set which
 * sensor groups are present and how many cells a data row must have. Each later row with exactly
 * that many cells is parsed in a fixed order: timestamp, nine IMU values, three GNSS values,
 * barometer, then heart rate, with each group read only if flagged. Progress and the final null
 * result go through the usual AsyncTask callbacks.
 */
package com.britetra.vertex.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AsyncRaw extends AsyncTask<File, Integer, String> {
    private RawCallbacks mListener;
    public AsyncRaw(RawCallbacks mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(File... rawFile) {
        // Adds the characters of each line without its terminator, so the percentage only
        // approximates the bytes read.
        long total_bytes = 0;
        long file_size = rawFile[0].length();
        try (BufferedReader buf_reader = new BufferedReader(new InputStreamReader
                (new FileInputStream(rawFile[0]), StandardCharsets.UTF_8))) {
            String rawData_line;
            long lines_count = 0,total_columns = 1;
            boolean USE_IMU = false, USE_GNSS = false, USE_BAROMETER = false, USE_HR = false;

            while ((rawData_line = buf_reader.readLine()) != null) {
                if (isCancelled()) {
                    break;
                }
                total_bytes += rawData_line.length();
                String[] columns = rawData_line.split("\\t");
                lines_count++;
                Log.e("asyncRaw", "line " + lines_count);
                if (lines_count == 1) { // String Containing Headers --> Get flags for Sensor availability.
                    // The flags come from matching anywhere in the whole header line, not from
                    // column positions, so the header's order does not change how rows are parsed.
                    USE_IMU = rawData_line.contains("Acc_x") || rawData_line.contains("AccX");
                    USE_GNSS = rawData_line.contains("Latitude");
                    USE_BAROMETER = rawData_line.contains("Barometer") || rawData_line.contains("MSL Altitude");
                    USE_HR = rawData_line.contains("HR");

                    // Example: a header with accelerometer and HR names needs 1 + 9 + 1 = 11 cells
                    // per row.
                    if (USE_IMU) total_columns +=  9;
                    if (USE_GNSS) total_columns +=  3;
                    if (USE_BAROMETER) total_columns +=  1;
                    if (USE_HR) total_columns +=  1;

                    Log.e("asyncRaw", "doInBackground: " + rawData_line + " | USE_IMU:" + USE_IMU +
                            " | USE_GNSS:" + USE_GNSS + " | USE_BAROMETER:" + USE_BAROMETER + " | USE_HR:" + USE_HR);
                } else if (lines_count > 1) {
                    // split drops trailing empty strings, so a row ending in tabs has fewer cells
                    // and fails this check.
                    if (columns.length == total_columns) { // Check for valid data
                        // A row with an empty or non-numeric cell is skipped like a row of
                        // another column count.
                        try {
                            float timestamp, barometer = 0, hr = 0;
                            // Absent groups reach the listener as empty arrays or 0, never null.
                            float[] imu_data = {};
                            float[] gnss_data = {};

                            // Divides the first cell by 1000, so 12500 becomes 12.5.
                            timestamp = Float.parseFloat(columns[0])/1000;
                            // col is the index of the last cell consumed, and each ++col moves on
                            // one cell, so IMU takes cells 1 to 9.
                            int col = 0;

                            if (USE_IMU) {
                                imu_data = new float[]{
                                    Float.parseFloat(columns[++col]),
                                    Float.parseFloat(columns[++col]),
                                    Float.parseFloat(columns[++col]),

                                    Float.parseFloat(columns[++col]),
                                    Float.parseFloat(columns[++col]),
                                    Float.parseFloat(columns[++col]),

                                    Float.parseFloat(columns[++col]),
                                    Float.parseFloat(columns[++col]),
                                    Float.parseFloat(columns[++col])
                                };
                            }
                            if (USE_GNSS) {
                                gnss_data = new float[3];
                                Log.e("AsyncRaw", "lat: " + columns[col + 2] + " | lng: " + columns[col + 3]);
                                gnss_data[0] = Float.parseFloat(columns[++col]);
                                gnss_data[1] = Float.parseFloat(columns[++col]);
                                gnss_data[2] = Float.parseFloat(columns[++col]);
                            }
                            if (USE_BAROMETER) {
                                col++;
                                barometer = Float.parseFloat(columns[col]);
                            }
                            if (USE_HR) {
                                // HR reads the cell after col without advancing it, since it is
                                // the last group: with only HR flagged that is cell 1, and with
                                // all four groups flagged it is cell 14.
                                hr = Float.parseFloat(columns[col+1]);
                            }
                            if (mListener != null) {
                                mListener.onDataExtracted(USE_IMU, USE_GNSS, USE_BAROMETER, USE_HR,
                                        timestamp, imu_data, gnss_data, barometer, hr);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                // Published for every line, including the header and rejected rows. An empty file
                // never enters the loop, so a file_size of zero is never divided by.
                publishProgress((int) (total_bytes * 100 / file_size));
            }
            buf_reader.close();
            // The normal end and a swallowed IOException both return null, so onPostExecute cannot
            // tell them apart.
            return null;
        } catch (IOException ignored) {
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mListener != null){
            mListener.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null){
            mListener.onPostExecute(result);
        }
    }

    /**
     * onDataExtracted is called from doInBackground, once per accepted row, while the other two
     * run on the main thread through AsyncTask.
     */
    public interface RawCallbacks {
        void onDataExtracted(boolean availableIMU, boolean availableGNSS, boolean availableBarometer,
                             boolean availableHR, float timeStamp, float[] imu, float[] gnss,
                             float barometer, float hr);

        void onPostExecute(String sCurrentlySelectedFilePath);

        void onProgressUpdate(Integer integer);
    }

}
