/*
 * Fetches text and images either over HTTP or from local storage, and turns each caught failure
 * into an empty string or null instead of an exception. The two DownloadAsString overloads share
 * one read loop; they differ only in which activity opens local files and whether a progress
 * message is sent. Both record their outcome in the static fileExistence flag, which callers read
 * afterwards through FileExistence. The two image methods share one sequence: decode, convert to
 * RGB_565, then shrink so the longer side is at most IMAGE_MAX_SIZE pixels.
 */
package zaltaro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPDownloader {
    /**
     * Cap in pixels for the longer side of each decoded image; images already within it keep their
     * size.
     */
    final static int IMAGE_MAX_SIZE = 500; 
    /**
     * Outcome of the most recent DownloadAsString call of either overload: true after a full read,
     * false after a caught failure. The image methods never change it, and because it is static it
     * is shared by every caller.
     */
    private static boolean fileExistence = true;
    
    public static boolean FileExistence()
    {
    	return fileExistence;
    }
    
	/**
	 * With check true, accessURL is fetched over HTTP with 5-second connect and read timeouts;
	 * with check false it is a file name opened from the activity's private storage. Lines are
	 * joined without separators because readLine drops line terminators, so a body of a, b and c
	 * on three lines returns abc.
	 */
	public static String DownloadAsString(SplashActivity sAct, String accessURL, boolean check)
	{
			try
			{
				Handler progressDialogHandler = sAct.getProgressDialogHandler();
				BufferedReader breader;
				int num = 0;
				StringBuilder sb = new StringBuilder();
				
				if(check)		// get xml from web
				{
					URL url = new URL(accessURL);
					HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
					
					httpConn.setConnectTimeout(5000);
					httpConn.setReadTimeout(5000);
					
					breader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
				else			// get xml from local
				{
					breader = 
					       new BufferedReader(new InputStreamReader(sAct.openFileInput(accessURL)));
				}
	
				String input;
				
				try
				{
					while((input = breader.readLine()) != null)
					{
						sb.append(input);
						num++;
					}
				}
				finally
				{
					breader.close();
				}
				
				// Reports the number of lines read to the splash progress handler, with what 0 and
				// arg1 3 for the three-line example; it is sent only after a successful read.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = num;
				progressDialogHandler.sendMessage(msg);
				
				fileExistence = true;
				return sb.toString();
			}
			catch(IllegalArgumentException e) 
			{ 
				Log.e("IllegalArgumentException", "Connection timeout occurs @ DownloadAsString @ SplashActivity"); 
				fileExistence = false;
				return ""; 
			}
			catch(FileNotFoundException e)
			{
				Log.e("FileNotFoundException", String.format("File(%s) is not found", accessURL));
				fileExistence = false;
				return "";
			}
			catch(IOException e) 
			{ 
				Log.e("IOException", String.format("IO exception occurs @ HTTPDownloader (%s)", accessURL)); 
				fileExistence = false;
				return ""; 
			}
	}
	
	/**
	 * Same read as the SplashActivity overload without the progress message; local files are
	 * opened through the main activity instead.
	 */
	public static String DownloadAsString(MainActivity mAct, String accessURL, boolean check)
	{
			try
			{
				BufferedReader breader;
				StringBuilder sb = new StringBuilder();
				
				if(check)		// get xml from web
				{
					URL url = new URL(accessURL);
					HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
					
					httpConn.setConnectTimeout(5000);
					httpConn.setReadTimeout(5000);
					
					breader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
				else			// get xml from local
				{
					breader = 
					       new BufferedReader(new InputStreamReader(mAct.openFileInput(accessURL)));
				}
	
				String input;
				
				try
				{
					while((input = breader.readLine()) != null)
					{
						sb.append(input);
					}
				}
				finally
				{
					breader.close();
				}
				
				fileExistence = true;
				return sb.toString();
			}
			catch(IllegalArgumentException e) 
			{ 
				Log.e("IllegalArgumentException", "Connection timeout occurs @ DownloadAsString @ MainActivity"); 
				fileExistence = false;
				return ""; 
			}
			catch(FileNotFoundException e)
			{
				Log.e("FileNotFoundException", String.format("File(%s) is not found", accessURL));
				fileExistence = false;
				return "";
			}
			catch(IOException e) 
			{ 
				Log.e("IOException", String.format("IO exception occurs @ HTTPDownloader (%s)", accessURL)); 
				fileExistence = false;
				return ""; 
			}
	}
	
	public static Bitmap DownloadAsImage(String accessURL)
	{
		Bitmap result = null;
		
		try {
			URL url = new URL(accessURL);

			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(5000);

			Bitmap tempBitmap;
			// Try-with-resources closes the stream before the finally block disconnects, so the
			// connection is released even if decoding throws.
			try (InputStream in = httpConn.getInputStream()) {
				tempBitmap = BitmapFactory.decodeStream(in);
			} finally {
				httpConn.disconnect();
			}

			// decodeStream returns null for data it cannot decode; result then stays null and is
			// returned without an exception.
			if (tempBitmap != null) {
				tempBitmap = tempBitmap
						.copy(Bitmap.Config.RGB_565, false);
				
				float imageHeight = tempBitmap.getHeight();
				float imageWidth  = tempBitmap.getWidth();
				
				// scale the longer side down to IMAGE_MAX_SIZE, keeping the aspect ratio
				if(imageHeight >= imageWidth)
				{
					if(imageHeight > IMAGE_MAX_SIZE)
					{
						imageWidth = IMAGE_MAX_SIZE * imageWidth / imageHeight;
						imageHeight = IMAGE_MAX_SIZE;
					}
				}
				else if(imageWidth > IMAGE_MAX_SIZE)
				{
					// Example: an image 1000 wide by 400 high takes this branch, giving height 500
					// * 400 / 1000 = 200 and width 500; an 800 by 800 square takes the first
					// branch instead and becomes 500 by 500.
					imageHeight = IMAGE_MAX_SIZE * imageHeight / imageWidth;
					imageWidth = IMAGE_MAX_SIZE;
				}

				// Runs even when no side exceeded the cap, producing a same-size copy; the int
				// casts drop any fraction.
				result = Bitmap
						.createScaledBitmap(tempBitmap, (int) imageWidth, (int) imageHeight, false);
			}
		} catch (IllegalArgumentException e) {
			Log.e("IllegalArgumentException", "Connection timeout occurs @ DownloadAsImage");
			return null;
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", String.format("File(%s) is not found @ DownloadAsImage", accessURL));
			return null;
		} catch (IOException e) {
			Log.e("IOException", String.format("image cannot get from web (%s) @ DownloadAsImage", accessURL));
			return null;
		} 
				
		return result;
	}
	
	/**
	 * url is a full file-system path read with FileInputStream, not a name in app storage; any
	 * exception other than a missing file is logged generically and yields null.
	 */
	public static Bitmap DownloadAsImageFromLocal(String url)
	{
		Bitmap result = null;
		
		try{
			BufferedInputStream big = new BufferedInputStream(
					 				  new FileInputStream(url));
			
			Bitmap tempBitmap = BitmapFactory.decodeStream(big);
			big.close();
			
			if (tempBitmap != null) {
				tempBitmap = tempBitmap
						.copy(Bitmap.Config.RGB_565, false);
				
				float imageHeight = tempBitmap.getHeight();
				float imageWidth  = tempBitmap.getWidth();
				
				// scale the longer side down to IMAGE_MAX_SIZE, keeping the aspect ratio
				if(imageHeight >= imageWidth)
				{
					if(imageHeight > IMAGE_MAX_SIZE)
					{
						imageWidth = IMAGE_MAX_SIZE * imageWidth / imageHeight;
						imageHeight = IMAGE_MAX_SIZE;
					}
				}
				else if(imageWidth > IMAGE_MAX_SIZE)
				{
					imageHeight = IMAGE_MAX_SIZE * imageHeight / imageWidth;
					imageWidth = IMAGE_MAX_SIZE;
				}

				result = Bitmap
						.createScaledBitmap(tempBitmap, (int) imageWidth, (int) imageHeight, false);
			}
		}
		catch(FileNotFoundException e)
		{
			Log.e("FileNotFoundException", String.format("File(%s) is not found @ DownloadAsImageFromLocal", url));
			return null;
		}
		catch (Exception e) {
			Log.e("Exception", "image cannot get from gallery");
			return null;
		}
		
		return result;
	}
}
