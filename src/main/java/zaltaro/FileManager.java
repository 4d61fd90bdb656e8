/*
 * Loads text and images from the app's internal storage or over HTTP, and saves or deletes files
 * in internal storage. The loaders take a location bit mask of LOCATION_INTERNAL and
 * LOCATION_HTTP. They try the internal file first, and use the file name as a URL only when that
 * attempt is not requested or fails. Errors are logged, and the loaders return null while Save
 * returns false.
 */
package zaltaro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileManager {
	//file storage locations
	public final static int LOCATION_INTERNAL = 1;
	/**
	 * Bit values meant to be ORed. LOCATION_INTERNAL | LOCATION_HTTP enables the HTTP fallback.
	 */
	public final static int LOCATION_HTTP = 16;
	
	/**
	 * Longest side, in pixels, that OpenAsBitmap lets an image keep.
	 */
	static final int IMAGE_MAX_SIZE = 500;
	
	/*==============================================================================================
	 * Load string from file
	 * ---------------------------------------------------------------------------------------------
	 * ***********************************************************************************************/
	public static String OpenAsString(Context context, 
				String fileName, 
				int		location) {
		// Stays null, so every failure path ends by returning null after the catch.
		String result = null;
		
		try {
			int count = 0;
			BufferedReader freader = null;
			
			if ((location & FileManager.LOCATION_INTERNAL) != 0) {
				//try to open internal file from app directory
				try {
					//generate InputStream from the file here
					FileInputStream fstream = context.openFileInput(fileName);
					freader = new BufferedReader(new InputStreamReader(fstream));
				} catch (Exception ex) {
					freader = null;
					Log.i("Exception", String.format("[FileHandler.java, OpenAsString] File %s can not be opened from internal storage", fileName));
				} 
			}
			
			// Runs only when no internal reader was opened, so with both bits set a local file
			// wins over the download. Timeouts of 5000 ms apply to both connecting and reading.
			if ((freader == null) && ((location & FileManager.LOCATION_HTTP) != 0)) {
				//try to read file from HTTP GET query 
				try {
					URL url = new URL(fileName);
					HttpURLConnection hconn = (HttpURLConnection) url.openConnection();
					hconn.setConnectTimeout(5000);
					hconn.setReadTimeout(5000);
					
					//create reader from connection stream
					freader = new BufferedReader(new InputStreamReader(hconn.getInputStream()));
				} catch (Exception ex) {
					freader = null;
					Log.i("Exception", String.format("[FileHandler.java, OpenAsString] File %s can not be downloaded from HTTP", fileName));
				}
			}
			
			// read file from the stream
			StringBuffer sbuf;
			if (freader != null) {
				sbuf = new StringBuffer();
				
				try {
					// readLine strips line endings, so each line is re-terminated with the
					// platform separator. The result therefore always ends with one, and an empty
					// file gives an empty string.
					while (true) {
						//read line
						String	sline = freader.readLine();
						//break if end of the file
						if (sline == null)
							break;
						
						//store line
						sbuf.append(sline).append(System.getProperty("line.separator"));
						count++;
					}
				} finally {
					// Closing in finally releases the reader even when readLine throws. That
					// exception then reaches the outer catch, and the method returns null.
					freader.close();
				}
				return sbuf.toString();
				
			} else {
				Log.e("Exception", String.format("[FileHandler.java, OpenAsString] File %s can not be opened", fileName));
			}
			
		} catch (Exception ex) {
			Log.e("Exception", "[FileHandler.java, OpenAsString] Exception occured");
		}
		
	
		return result;
	}

	/*==============================================================================================
	 * Load bitmap from file
	 * ---------------------------------------------------------------------------------------------
	 * ***********************************************************************************************/
	public static Bitmap OpenAsBitmap(Context context, 
			String filename, 
			int location)
	{
		Bitmap img = null;
		
		if ((location & FileManager.LOCATION_INTERNAL) != 0) {
			//try to open internal file from app directory
			//generate InputStream from the file here
			try (FileInputStream fstream = context.openFileInput(filename)) {
				img = BitmapFactory.decodeStream(fstream);
			} catch (Exception ex) {
				img = null;
				Log.i("Exception", String.format("[FileHandler.java, OpenAsBitmap] File %s can not be opened from internal storage", filename));
			}
		}
		
		// A local file that opens but does not decode also leaves img null, so it too falls
		// through to HTTP when that bit is set.
		if ((img == null) && ((location & FileManager.LOCATION_HTTP) != 0)) {
			//try to read file from HTTP GET query
			try {
				URL url = new URL(filename);
				HttpURLConnection hconn = (HttpURLConnection) url.openConnection();
				hconn.setConnectTimeout(5000);
				hconn.setReadTimeout(5000);
				
				//decode bitmap from connection stream
				try (InputStream in = hconn.getInputStream()) {
					img = BitmapFactory.decodeStream(in);
				} finally {
					// The connection is released whether or not decoding succeeds.
					hconn.disconnect();
				}
				
			} catch (Exception ex) {
				img = null;
				Log.i("Exception", String.format("[FileHandler.java, OpenAsBitmap] File %s can not be downloaded from HTTP", filename));
			}
		}		
		
		if (img == null) {
			Log.e("Exception", String.format("[FileHandler.java, OpenAsBitmap] File %s can not be opened", filename));
		} else {
			// Makes an immutable RGB_565 copy, which keeps no alpha channel and uses 2 bytes per
			// pixel.
			img = img.copy(Bitmap.Config.RGB_565, false);
			
			//change size
			float fheight, fwidth;
			fheight = img.getHeight();
			fwidth = img.getWidth();
			
			// Scales the longer side down to IMAGE_MAX_SIZE and the other side in proportion. For
			// example, 1000 wide by 800 high becomes 500 by 400. A square image takes this first
			// branch, and an image with both sides at most 500 is returned unscaled.
			if ((fheight >= fwidth) && (fheight > IMAGE_MAX_SIZE)) {
				fwidth = (fwidth * IMAGE_MAX_SIZE) / fheight;
				fheight = IMAGE_MAX_SIZE;
				img = Bitmap.createScaledBitmap(img, (int) fwidth, (int) fheight, false);
			} else if ((fwidth >= fheight) && (fwidth > IMAGE_MAX_SIZE)) {
				fheight = (fheight * IMAGE_MAX_SIZE) / fwidth;
				fwidth = IMAGE_MAX_SIZE;
				img = Bitmap.createScaledBitmap(img, (int) fwidth, (int) fheight, false);
			}
		}
		
		return img;
	}
	
	/*==============================================================================================
	 * Delete the file
	 * ---------------------------------------------------------------------------------------------
	 * ***********************************************************************************************/
	public static void Delete(Context context, String fileName) {
		// Removes the named file from the app's private files. The boolean that deleteFile returns
		// is not passed on.
		context.deleteFile(fileName);
	}
	
	/*==============================================================================================
	 * Save file to the location
	 * ---------------------------------------------------------------------------------------------
	 * ***********************************************************************************************/
	public static boolean Save(Context context, 
			String fileName, 
			byte[] data, int
			location) {
		// Becomes true only once the whole array is written and the stream closes without error.
		boolean result = false;
		
		FileOutputStream fout;
		try {
			// location is passed to openFileOutput as its mode. It therefore takes Context modes
			// such as MODE_PRIVATE or MODE_APPEND, not the LOCATION_ constants above.
			fout = context.openFileOutput(fileName, location);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			fout.write(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed write the stream is still closed before the method returns false.
			try {
				fout.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return false;
		}
		
		try {
			fout.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
