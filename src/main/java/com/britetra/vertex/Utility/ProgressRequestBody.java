/*
 * Streams a file as an OkHttp request body and reports the upload percentage on the main thread.
 * writeTo copies the file to the sink in chunks of up to 2048 bytes. Once writeTo has been called
 * more than the configured number of times, it posts one ProgressUpdater per chunk to a
 * main-looper Handler, which passes the percentage to the callback.
 */
package com.britetra.vertex.Utility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private File mFile;
    private String mPath;
    private UploadCallbacks mListener;
    private MediaType content_type;
    /**
     * Counts writeTo calls over the body's lifetime. With ignore = 1, the first call writes
     * silently and the second and later calls report progress.
     */
    int numWriteToCalls = 0;
    int ignoreFirstNumberOfWriteToCalls;
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();
        void onFinish();
    }

    //생성자
    public ProgressRequestBody(final File file,MediaType mtype, int ignore, final  UploadCallbacks listener) {
        content_type = mtype;
        mFile = file;
        mListener = listener;
        ignoreFirstNumberOfWriteToCalls = ignore;
    }

    @Override
    public MediaType contentType() {
        return content_type;
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        numWriteToCalls++;

        //전송받아야할 바이트
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buffer)) != -1) {

                // update progress on UI thread
                uploaded += read;
                sink.write(buffer, 0, read);

                if(numWriteToCalls > ignoreFirstNumberOfWriteToCalls) {
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                }
            }
        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // The arithmetic is done in long before the cast: 2048 of 10000 bytes gives 204800 /
            // 10000 = 20. An empty file never reaches this line, because its read loop ends at
            // once.
            mListener.onProgressUpdate((int)(100 * mUploaded / mTotal));
        }
    }
}
