package com.britetra.vertex.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.britetra.vertex.Utility.BSN_Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a binary recording into text: the first 512-byte block is the config header, and later
 * blocks are converted. The header and data lines are written to the second file only after all
 * input is read.
 */
public class AsyncString extends AsyncTask<File, Integer, String> {
    /**
     * AsyncTask (Converts a binary recording into a text file.)
     */

    private final CopyCallbacks mListener;

    //Buffer is used to store data temporarily.
    int BUFFER_SIZE = 512; //**Don't change!!

    /**
     * Set once the first block has been consumed as the header.
     */
    boolean getHeader = false;

    /**
     * Constructor
     *
     * @param mListener
     */
    public AsyncString(CopyCallbacks mListener) {
        this.mListener = mListener;
    }

    /**
     * Allows to create user interface before the execution of the task like creating a progress bar.
     */
    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onPreExecute();
    }

    /**
     * Converts the data of the source file and writes it to the destination file.
     */
    @Override
    protected String doInBackground(File... rawFileNames) {
        long totalBytes = 0;
        byte[] buffer;

        try (InputStream inputStream = new FileInputStream(rawFileNames[0]);
             OutputStream outputStream = new FileOutputStream(rawFileNames[1])) {
            long fileSize = rawFileNames[0].length();
            buffer = new byte[BUFFER_SIZE];

            /**
             *  read(byte b[]) Reads some number of bytes from the input stream and stores them into
             *  the buffer array b. The number of bytes actually read is returned as an integer.
             *  This method blocks until input data is available, end of file is detected, or an exception is thrown.
             * */
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                if (isCancelled()) {
                    break;
                }

                //BINARY to STRING conversion here
                if (!getHeader) {
                    BSN_Service.HW_interface_init_main();
                    Log.e("getHeader: ", "heree");
                    BSN_Service.getHW_interface().set_imu_config_file_header(buffer);//the first block holds the config header
                    BSN_Service.getHW_interface().set_resolution_default();
                    getHeader = true;
                } else {
                    BSN_Service.getHW_interface().File_Bin2String(buffer); //Converts the binary block to string data.
                    totalBytes += length;
                    // fileSize includes the header block but totalBytes does not; for 2560 bytes
                    // the last value published is 2048*100/2560 = 80.
                    publishProgress((int) ((totalBytes * 100 / fileSize)));
                    Log.d("AsyncString", "doInBackground:" + length);
                }
                /**
                 * After every iteration the buffer is cleared so that a short read does not carry
                 * over data from the previous block.
                 * */
                Arrays.fill(buffer, (byte) 0);
            }

            //Appending the header and the sensor data to the text file.
            Log.d("AsyncString", "doInBackground:" + length);
            // The header must precede the data lines in the output file.
            String header = BSN_Service.getHW_interface().get_File_Header();
            // Writing length() bytes of getBytes() covers the whole string only when every
            // character encodes to a single byte; the same holds for each data line.
            outputStream.write(header.getBytes(), 0, header.length());
            List<String> bufs = BSN_Service.getHW_interface().get_datastring_line();
            for (int i = 0; i < bufs.size(); i++) {
                // Cancelling here leaves an output file holding the header and only some of the
                // lines.
                if (isCancelled()) {
                    break;
                }
                outputStream.write(bufs.get(i).getBytes(), 0, bufs.get(i).length());
            }
            // Runs after get_datastring_line has been read and written out.
            BSN_Service.getHW_interface().download_buff_clear();

            // Runs on the background thread; which callback is chosen depends on isCancelled at
            // this point.
            if (mListener != null) {
                if (!isCancelled())
                    mListener.onDone();
                else mListener.onCancelled();
            }

            //Closing both the input and output streams
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            Log.e("AsyncCopy_bin", e.getMessage());
            // A file that cannot be read or written ends the task as a cancelled one.
            if (mListener != null) mListener.onCancelled();
        }
        return null;
    }

    /**
     * Gets Executed when asyncTask is cancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    public interface CopyCallbacks {
        void onPreExecute();
        void onDone();
        void onCancelled();
    }
}
