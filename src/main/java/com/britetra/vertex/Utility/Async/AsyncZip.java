package com.britetra.vertex.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive holding a single entry, the first file, into the second file.
 */
public class AsyncZip extends AsyncTask<File, Integer, String>
{
	/**
	 * AsyncTask (Used to create a zipped form of a file)
	 */
	private ZipCallbacks mListener;

	/**
	 *  Buffer is used to store data temporarily. Here it contains the raw data which is later written
	 *  into a zip file.
	 */
	int BUFFER_SIZE = 2048;

	/**
	 * Constructor
	 * @param mListener
	 */
	public AsyncZip(ZipCallbacks mListener) {
		this.mListener = mListener;
	}

	/**
	 * Writes the data to the destination file. The input and output streams along with the size of
	 * source file is used to create the zipped file.
	 */
	@Override
	protected String doInBackground(File... files) {
		long total_bytes = 0;
		try
		{
			FileInputStream fileInputStream = new FileInputStream(files[0]);
			ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(files[1])));
			// Closing this buffered stream also closes the underlying FileInputStream.
			BufferedInputStream buffered_input_stream = new BufferedInputStream(fileInputStream,BUFFER_SIZE);

			byte[] buffer = new byte[BUFFER_SIZE];

			try
			{
				// getName() has no separator, so lastIndexOf returns -1 and substring starts at 0;
				// "rec.bin" stays "rec.bin".
				ZipEntry entry = new ZipEntry(files[0].getName().substring(files[0].getName().lastIndexOf("/")+1));
				zipOutputStream.putNextEntry(entry);
				long file_size = files[0].length();

				/**
				 *  read(byte[] buf) Reads some number of bytes from the input stream and stores them into
				 *  the buffer array b. The number of bytes actually read is returned as an integer.
				 *  This method blocks until input data is available, end of file is detected, or an exception is thrown.
				 *  It returns -1 if the eof of the file is reached.
				 *  */
				int length;
				// Only -1 ends the loop, so a 0-byte read continues, and an empty file never
				// reaches the division.
				while ((length = buffered_input_stream.read(buffer, 0, BUFFER_SIZE)) != -1)
				{
					// After a break, zipOutputStream.close() still finishes the entry, so the
					// archive holds the bytes written so far.
					if (isCancelled())
						break;
					Log.d("Create Zip", "doInBackground:" + length);

					/*
					write(byte[] buf, int off, int len)
					Writes an array of bytes to the underlying output stream.
					*/
					zipOutputStream.write(buffer, 0, length);
					total_bytes += length;
					// Multiplying first keeps the long division from truncating; 4096 of 8192
					// bytes gives 50.
					publishProgress((int) ((total_bytes * 100 / file_size)));
				}
			}
			finally
			{
				//Closing the input stream.
				buffered_input_stream.close();
			}
			//Closing the output stream.
			zipOutputStream.close();
		}
		catch (IOException e)
		{
			Log.e("Create Zip", e.getMessage());

		}
		return null;
	}

	/**
	 * Gets Executed when asyncTask is cancelled.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		Log.e("onCancelled: ", "done");
	}

	/**
	 * Executed during the background execution of the task.
	 * Passes the progress on to the listener.
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		if (mListener != null)
		{
			mListener.onProgressUpdate(values[0]);
		}
	}

	/**
	 * Allows to create user interface before the execution of the task like creating a progress bar.
	 */
	@Override
	protected void onPreExecute()
	{

		if (mListener != null)
		{
			mListener.onPreExecute();
		}
	}

	/**
	 * Executed when doInBackground function completes its execution
	 */
	@Override
	protected void onPostExecute(String result)
	{
		if (mListener != null)
		{
			mListener.onPostExecute(result);
		}
	}

	/**
	 * These callbacks are called from onPreExecute, onProgressUpdate and onPostExecute, which
	 * AsyncTask runs on the main thread.
	 */
	public interface ZipCallbacks
	{
		void onPreExecute();

		void onPostExecute(String sCurrentlySelectedFilePath);

		void onProgressUpdate(Integer integer);
	}
}
