/*
 * Decodes a binary recording in 512-byte blocks on a background thread, feeding the blocks into
 * the shared hardware interface of BSN_Service rather than returning data. The first block
 * configures that interface as a file header and each later block is converted there. Afterwards
 * the interface's download buffer is cleared and the listener is told the data is ready.
 */
package com.britetra.vertex.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.britetra.vertex.Utility.BSN_Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AsyncRaw_bin extends AsyncTask<File, Integer, String> {
    private final RawCallbacks mListener;
    public AsyncRaw_bin(RawCallbacks mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(File... rawFile) {
        long total_bytes = 0;
        try (InputStream input_stream = new FileInputStream(rawFile[0])) {
            long file_size = rawFile[0].length();

            //Initialize the Interface with all the required details
            BSN_Service.HW_interface_init();
            // Progress counts only data blocks: a 512 + 2048 byte file gives a file_size of 2048
            // and reaches 100 after four data blocks. A header-only file never divides by its
            // zero.
            file_size = file_size - 512; //Skip Header size 512bytes.

            byte[] buffer = new byte[512]; //buffer size is 512bytes, one header/data block.
            int length;
            int header_read = 0;

            while ((length = input_stream.read(buffer)) > 0) {
                if (isCancelled()) {
                    break;
                }
                if (header_read == 0) {
                    BSN_Service.getHW_interface().set_imu_config_file_header(buffer);
                    BSN_Service.getHW_interface().set_resolution();
                    header_read = 1;
                } else {
                    BSN_Service.getHW_interface().File_Bin2String(buffer); //Converts the binary block to string data.
                    total_bytes += length;
                    publishProgress((int) ((total_bytes * 100 / file_size)));
                }
                // The whole 512-byte buffer is passed on, not just length bytes, so zeroing it
                // makes a short last read carry zeros instead of the previous block's tail.
                Arrays.fill(buffer, (byte) 0);
            }
            BSN_Service.getHW_interface().download_buff_clear();

            // Also reached after cancellation breaks the loop, and it runs on the background
            // thread.
            if (mListener != null) {
                mListener.onDataExtracted();
            }
            input_stream.close();
        } catch (IOException e) {
            Log.e("AsyncCopy_bin", e.getMessage());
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

    public interface RawCallbacks {
        void onDataExtracted();

        void onPostExecute(String sCurrentlySelectedFilePath);

        void onProgressUpdate(Integer integer);
    }

}
