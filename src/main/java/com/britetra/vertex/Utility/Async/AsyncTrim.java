/*
 * Writes a trimmed copy of a block-structured recording on a background thread. Source offsets are
 * counted from the start of the file, header included, and each 512-byte block is written whole,
 * written in part, or skipped according to the byte range given to the constructor. When the loop
 * ends, whether at end of file, by cancellation or through an IOException, the shared download
 * buffer of BSN_Service is cleared and onDone is called from the background thread.
 */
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

/**
 * Copies the first 512-byte block unchanged, then writes only the bytes from trim_start up to,
 * not including, trim_end.
 */
public class AsyncTrim extends AsyncTask<File, Integer, String> {

    private TrimCallbacks mListener;
    /**
     * These are offsets into the source file that include the 512-byte header. An offset inside
     * the header acts like 512, because the header block never reaches the trim branches.
     */
    private Integer trim_start; // In Bytes
    private Integer trim_end; // In Bytes

    public AsyncTrim(TrimCallbacks mListener, Integer start, Integer end) {
        this.mListener = mListener;
        this.trim_start = start;
        this.trim_end = end;
        Log.e("AsyncTrim: ",start+"|"+end);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(File... rawFile_names) {
        long totalBytes = 0;
        int valid = 0;
        int invalid = 0;
        byte[] buffer;
        try (InputStream inputStream = new FileInputStream(rawFile_names[0]))
        {
            OutputStream outputStream = new FileOutputStream(rawFile_names[1]);
            buffer = new byte[512];
            Log.e("doInBackground: ","Size: "+rawFile_names[0].length());
            int length;
            boolean header_written = false;

            while ((length = inputStream.read(buffer)) > 0)
            {
                if (isCancelled())
                {
                    break;
                }
                // totalBytes is the offset of the current block's first byte, because it is
                // advanced only at the end of the iteration. A block that starts in the range is
                // written up to trim_end; the block holding trim_start from there.
                if(header_written && (totalBytes>=trim_start && totalBytes<trim_end)){
                    outputStream.write(buffer, 0, (int) Math.min(length, trim_end - totalBytes));
                    Log.e("trim","write");
                    valid++;
                }
                else if(header_written && totalBytes < trim_start && totalBytes + length > trim_start){
                    // Example with trim_start 1000 and trim_end 2000: the block at 512 writes 24
                    // bytes from offset 488, the block at 1024 writes all 512, and the block at
                    // 1536 writes 464, for 1000 bytes in total.
                    outputStream.write(buffer, (int) (trim_start - totalBytes), (int) (Math.min(totalBytes + length, trim_end) - trim_start));
                }
                else{
                    // invalid also counts the header block, since header_written is still false
                    // when these branches are tested.
                    invalid++;
                }
                // This sits after the range checks, so the first block is only copied here and
                // never trimmed.
                if(!header_written){
                    Log.d("AsyncTrim", "Header:" + length);
                    outputStream.write(buffer,0, length);
                    header_written = true;
                }
                totalBytes+=length;
            }
            Log.e("Trim: ","total valid:"+valid+" invalid:"+invalid);
            inputStream.close();
            outputStream.close();

        } catch ( IOException e) {
            Log.e("AsyncCopy", e.getMessage());
        }
        BSN_Service.getHW_interface().download_buff_clear();
        if(mListener != null){
            mListener.onDone();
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

    public interface TrimCallbacks {
        void onDone();

        void onPostExecute(String sCurrentlySelectedFilePath);

        void onProgressUpdate(Integer integer);
    }

}
