package com.britetra.vertex.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the file given as the first argument into the file given as the second, reporting
 * progress as a percentage of the source length.
 */
public class AsyncCopy extends AsyncTask<File, Integer, String> {
    /**
     * AsyncTask (Used to copy one file into another.)
     */
    private CopyCallbacks mListener;

    /**
     * Buffer is used to store data temporarily. Here it contains the raw data which is then written
     * into another file.
     */
    int BUFFER_SIZE = 2048;

    /**
     * Constructor
     * @param mListener
     */
    public AsyncCopy(CopyCallbacks mListener) {
        this.mListener = mListener;
    }

    /**
     * Allows to create user interface before the execution of the task like creating a progress bar.
     */
    @Override
    protected void onPreExecute() {
        if(mListener != null)
            mListener.onPreExecute();
    }

    @Override
    protected String doInBackground(File... rawFile_names) {
        /**
         * Writes the data to the destination file. The input and output streams along with the size of
         * source file is used to copy the data to the device.
         */
        long total_bytes = 0;
        try (InputStream input_stream = new FileInputStream(rawFile_names[0]);
             OutputStream output_stream = new FileOutputStream(rawFile_names[1])) {
            long file_size = rawFile_names[0].length();

            /**
             * Byte array used to store data for BUFFER_SIZE length.
             */
            byte[] buffer = new byte[BUFFER_SIZE];

            int length;
            /**
             *  read(byte b[]) Reads some number of bytes from the input stream and stores them into
             *  the buffer array b. The number of bytes actually read is returned as an integer.
             *  This method blocks until input data is available, end of file is detected, or an exception is thrown.
             * */
            while ((length = input_stream.read(buffer)) > 0) {
                // Cancellation is checked after a block is read and before it is written, so a
                // cancelled copy leaves the destination holding only the blocks written so far.
                if (isCancelled()) {
                    break;
                }
                Log.d("AsyncCopy", "doInBackground:" + length);
                /* write(byte b[], int off, int len)
                 *  Writes len bytes from the specified byte array starting at offset off to this output stream.
                 */
                output_stream.write(buffer, 0, length);
                total_bytes += length;
                // Multiplying before dividing keeps the long division from truncating to 0; for
                // example 2048 of 10000 bytes gives 2048*100/10000 = 20.
                publishProgress((int) ((total_bytes * 100 / file_size)));
            }
            //Closing the input/output file streams
            input_stream.close();
            output_stream.close();

        } catch (IOException e) {
            Log.e("AsyncCopy", e.getMessage());
            return null;
        }
        return rawFile_names[1].getPath();
    }

    /**
     * Gets Executed when asyncTask is cancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    /**
     * Executed during the background execution of the task.
     * Passes the progress on to the listener.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mListener != null){
            mListener.onProgressUpdate(values[0]);
        }
    }

    /**
     * Executed when doInBackground function completes its execution
     */
    @Override
    protected void onPostExecute(String result) {
        if (mListener != null){
            mListener.onPostExecute(result);
        }
    }

    /**
     * AsyncTask calls onPreExecute, onProgressUpdate and onPostExecute on the main thread, so
     * these callbacks run there. onPostExecute gets the destination's path, or null when the copy
     * failed.
     */
    public interface CopyCallbacks {
        void onPreExecute();

        void onPostExecute(String sCurrentlySelectedFilePath);

        void onProgressUpdate(Integer integer);
    }
}
