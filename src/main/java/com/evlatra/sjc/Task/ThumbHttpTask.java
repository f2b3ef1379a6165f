/*
 * Loads bitmaps for remote photos and videos over HTTP from a host whose address comes from the
 * application's source info. onExecuting picks a route by file type. Photos, and raw files when
 * supported, ask the server's thumbnail endpoint first, fall back to downloading the full image,
 * then rotate by an EXIF orientation fetched in a separate request. Videos use the video thumbnail
 * endpoint. Every helper rewrites the local path for the server, reads the body in 1024-byte
 * chunks while checking cancellation, and yields null on a missing response, a non-200 status or a
 * caught failure, while an invalid path records an error message that onExecuted hands to the
 * subclass.
 */
package com.evlatra.sjc.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Data.CancelException;
import com.evlatra.sjc.Loader.connection.HttpManager;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.DiskUtil;
import com.evlatra.sjc.Utils.FileUtil;
import com.evlatra.sjc.Utils.FreeUtil;
import com.evlatra.sjc.Utils.MimeUtil;
import com.evlatra.sjc.Utils.PathUtil;
import com.evlatra.sjc.Utils.RawUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;

public abstract class ThumbHttpTask extends BitmapTask {
	
	//================//
	//    Constants   //
	//================//
	private final int BUFF_SIZE = 1024;
	
	//================//
	//     Members    //
	//================//	
	protected String ip;	
	/**
	 * count grows by every byte read across all downloads this task makes. total holds the latest
	 * response's Content-Length cast to int, which HttpEntity reports as negative when unknown.
	 * minSide and maxPixels are the size limits passed to BitmapUtil.create.
	 */
	protected int count, total, minSide, maxPixels, degree; 
	/**
	 * Stays null until a helper catches IllegalArgumentException. It is not cleared afterwards, so
	 * once set it accompanies every later result of this task.
	 */
	protected String mErrorMsg;
	protected String Illegal_character;
	
	//==============//	
	// Constructors //
	//==============//
	public ThumbHttpTask(Context context, ImageView imageView){
		super(context, imageView);
		ip = AppApplication.getInstance().getSrcInfo().getIp();
		minSide = AppApplication.getInstance().getWinInfo().getMinSide();
		// Example: a minSide of 720 gives a maxPixels of 518400.
		maxPixels = minSide * minSide;	
		mErrorMsg = null;
		// Resolved once here so the catch handlers can set the message without needing a Context.
		Illegal_character = context.getString(R.string.msg_illegal_character);
	}	

	//===================//
	// onExecuting Functions //
	//===================//		
	@Override
	public Bitmap onExecuting(String filePath) {
		// Photos are checked before raw files. Raw files take the photo route only when RawUtil
		// allows thumbnails for this context, and any other type yields null.
		if (MimeUtil.isPhoto(filePath)) {
			return getPhotoThumb(filePath);
		} else if (RawUtil.isThumbSupport(getContext()) && RawUtil.isRaw(filePath)) {
			return getPhotoThumb(filePath);
		} else if (MimeUtil.isVideo(filePath)) {
			return getVideoThumb(filePath);
		}
		return null;
	}

	@Override
	public void onExecuted(String viewCode, Bitmap bitmap, ImageView imageView) {
		// Forwards the bitmap, which may be null, together with whatever error message the helpers
		// left in mErrorMsg.
		onDoneExecute(viewCode, bitmap, imageView, mErrorMsg);
	}
	
	//===================//
	// onExecuting Sub Functions	//
	//===================//
	abstract public void onDoneExecute(String viewCode, Bitmap bitmap, ImageView imageView, String errorMsg); //get error msg at upper level
	
	/**
	 * The full download is tried only when the thumbnail gave null and the task is not cancelled,
	 * so a cancelled task skips the larger transfer. The orientation request runs only for a
	 * decoded bitmap.
	 */
	protected Bitmap getPhotoThumb(String filePath) {
		Bitmap bitmap = getPhotoThumbByHttp(ip, filePath);
		if (bitmap == null && !isCancelled()) {
			bitmap = getPhotoImageByHttp(ip, filePath, null);
		}
		if(bitmap != null){
			float degree = getPhotoDegreeByHttp(ip, filePath);
			bitmap = BitmapUtil.rotate(bitmap, degree);
		}		
		return bitmap;
	}

	/**
	 * Full-size route that reports download progress to progressBar and never tries the thumbnail
	 * endpoint.
	 */
	protected Bitmap getPhotoImage(String filePath, ProgressBar progressBar) {
		Bitmap bitmap = getPhotoImageByHttp(ip, filePath, progressBar);
		if(bitmap != null){
			float degree = getPhotoDegreeByHttp(ip, filePath);
			bitmap = BitmapUtil.rotate(bitmap, degree);
		}		
		return bitmap;
	}

	protected Bitmap getVideoThumb(String filePath) {
		return getVideoThumbByHttp(ip, filePath);
	}
	
	//===================//
	// Http Functions    //
	//===================//	
	protected Bitmap getPhotoThumbByHttp(String ip, String filePath){
		// An ip of "-" means no source host, so the method returns before any network work.
		if (ip.equals("-")) {
			return null;
		}		
		Bitmap bitmap = null;
		InputStream inputStream = null;
		HttpGet httpGet = null;
        HttpEntity httpEntity = null;
        ByteArrayOutputStream buffer = null;
		// Example: "/mnt/sdcard/a.jpg" becomes "/sdcard/a.jpg", which is passed through
		// PathUtil.getUrl and appended after "fn=/www". replace removes every "/mnt" occurrence,
		// not only a leading one.
		String path = filePath.replace("/mnt", "");
		String url = "http://" + ip + "/cgi-bin/thumbNail?fn=/www" + PathUtil.getUrl(path);
        Log.e(TAG, url);
		try {
			httpGet = new HttpGet(url);			
			HttpResponse httpResponse = HttpManager.execute(httpGet);
            if (httpResponse == null) {
                return null;
            }

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            
            httpEntity = httpResponse.getEntity();            
            inputStream = httpEntity.getContent();          
            total = (int)httpEntity.getContentLength();
            // Initial capacity is capped at BUFF_SIZE, so a large header value does not allocate a
            // large array up front.
            buffer = this.newByteArrayOutputStream(total);
            byte[] data = new byte[BUFF_SIZE];
            int length = 0;
            // Cancellation is checked once per chunk. The CancelException is caught below, leaving
            // bitmap null, and finally still releases the streams.
            while ((length = inputStream.read(data)) != -1) {            	
            	if (isCancelled()) {
            		throw new CancelException(filePath);
            	}
            	buffer.write(data, 0, length);
            	count += length;
            }
            byte[] temp = buffer.toByteArray();
            // A reply that carries the marker checked by isThumbExist counts as having no
            // thumbnail, which leaves bitmap null so getPhotoThumb falls back to the full
            // download.
            boolean isExist = isThumbExist(temp);
            if(isExist){
            	bitmap = BitmapUtil.create(temp, minSide, maxPixels);
            } 
		} catch (IOException e) {			
			e.printStackTrace();
		}catch(CancelException e){
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// HttpGet throws IllegalArgumentException when the built string is not a valid URI,
			// which is reported as an illegal character in the path.
			mErrorMsg = Illegal_character;		//set illegal path error.
		} finally {
			// Runs on every exit, including the early returns before buffer and inputStream are
			// assigned.
			FreeUtil.free(buffer);
			FreeUtil.free(inputStream);
			FreeUtil.free(httpGet, httpEntity);
		}		
		return bitmap;
	}
	
	/**
	 * Streams the whole file both to a temp file in system storage and into memory, caches the
	 * bytes, then decodes the bitmap from the temp file.
	 */
	protected Bitmap getPhotoImageByHttp(String ip, String filePath, ProgressBar progressBar) {
		if (ip.equals("-")) {
			return null;
		}
		Bitmap bitmap = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		File file = null;
		// Created before the try so finally can always release it.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();		
		try {
			String fileName = PathUtil.getName(filePath);
			String directory = PathUtil.getDirectory(filePath).replace("/mnt", "");
			String url = "http://" + ip + "/cgi-bin/wifi_download?fn=" + PathUtil.getUrl(fileName) + "&fd=/www" + PathUtil.getUrl(directory);
			Log.e(TAG, this.hashCode()+"\t"+url);			
			HttpResponse httpResponse = HttpManager.execute(new HttpGet(url));
            if (httpResponse == null) {
                return null;
            }
            
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity httpEntity = httpResponse.getEntity();            
            inputStream = httpEntity.getContent();
            total = (int)httpEntity.getContentLength();
			String systemCachePath = DiskUtil.getSystemStorageDir(getContext()).getAbsolutePath();
			// With too little space for total bytes it returns before any file exists, so the
			// delete in finally receives a null file.
			if (!DiskUtil.isAvailableSpace(systemCachePath, total)) {
				return null;
			}
            // The hashCode prefix keeps two tasks that download the same file name from writing to
            // the same temp file.
            String tempFileName = this.hashCode() + fileName;
			file = new File(systemCachePath, tempFileName);
			fileOutputStream = new FileOutputStream(file);
			byte[] data = new byte[BUFF_SIZE];
			int length = 0;
			while ((length = inputStream.read(data)) != -1) {
				if (isCancelled()) {
					throw new CancelException(filePath);
				}
				//flush progress				
				if(progressBar != null){
					if(count < total){
						// Progress is computed before the current chunk is added to count.
						// Example: count 512 and total 2048 give round(25.0) = 25. When count
						// reaches or passes total, including an unknown negative total, 100 is
						// shown.
						int p = Math.round((float)count * 100 / (float)total);
						progressBar.setProgress(p);
					} else {
						progressBar.setProgress(100);
					}
				}
				fileOutputStream.write(data, 0, length);
				// The in-memory copy is stored in the application image cache under the unmodified
				// filePath once the loop finishes without cancelling.
				buffer.write(data, 0, length);
				count += length;
			}
			// cache to AppApplication				
			AppApplication.getInstance().getImageCache().putToDisk(filePath,
					buffer.toByteArray());
			
			// The temp file exists only for this decode and is deleted in finally whether or not
			// decoding succeeds.
			bitmap = BitmapUtil.create(file, minSide, maxPixels);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (CancelException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			mErrorMsg = Illegal_character;		//set illegal path error.
		} finally {
			FreeUtil.free(buffer);
			FreeUtil.free(fileOutputStream);
			FreeUtil.free(inputStream);
			FileUtil.delete(file);
		}
		return bitmap;
	}
	
	/**
	 * Fetches EXIF text through the server's GET_EXIF command and turns it into a rotation angle,
	 * falling back to 0 on an unknown ip, a missing response, a non-200 status or a caught
	 * failure.
	 */
	protected float getPhotoDegreeByHttp(String ip, String filePath) {
		if (ip.equals("-")) {
			return 0;
		}
		float degree = 0;
		InputStream inputStream = null;
        HttpEntity httpEntity = null;
		filePath = filePath.replace("/mnt", "");
		String url = "http://" + ip + "/cgi-bin/tscmd?CMD=GET_EXIF&PIC=/www" + PathUtil.getUrl(filePath);
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			HttpResponse httpResponse = HttpManager.execute(httpGet);
            if (httpResponse == null) {
                return 0;
            }

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return 0;
            }
            httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            ByteArrayBuffer buffer = new ByteArrayBuffer(BUFF_SIZE);
            byte[] data = new byte[BUFF_SIZE];
            int length = 0;
            while ((length = inputStream.read(data)) != -1) {
            	buffer.append(data, 0, length);
            }
            // The body is read whole before decoding, so the text passed to getDegree is complete.
            String exif = new String(buffer.toByteArray(), "UTF-8");
            degree = this.getDegree(exif);
            
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			mErrorMsg = Illegal_character;
		} finally {
			FreeUtil.free(inputStream);
			FreeUtil.free(httpGet, httpEntity);
		}		
		return degree;
	}
	
	/**
	 * Reads the number after "Orientation: " (13 characters) up to the next "<br>". Example:
	 * "Orientation: 6<br>" gives mode 6 and 90 degrees. Standard EXIF codes 1, 3, 6 and 8 map to
	 * 0, 180, 90 and 270, while any other code or a missing label leaves 0.
	 */
	private float getDegree(String exif) {
		float degree = 0;
		if (exif.contains("Orientation: ")) {
			int start = exif.indexOf("Orientation: ") + 13;
			int end = exif.indexOf("<br>", start);
			int mode = Integer.parseInt(exif.substring(start, end).trim());
			switch (mode) {
			case 1 :
				degree = 0; break;				
			case 3 :
				degree = 180; break;				
			case 6 :
				degree = 90; break;
			case 8 :
				degree = 270; break;				
			}
		}
		return degree;
	}
	
	/**
	 * Same flow as getPhotoThumbByHttp against the video thumbnail endpoint. getVideoThumb has no
	 * full-download fallback when this returns null.
	 */
	protected Bitmap getVideoThumbByHttp(String ip, String filePath){
		if (ip.equals("-")) {
			return null;
		}		
		Bitmap bitmap = null;
		InputStream inputStream = null;
        HttpEntity httpEntity = null;
        ByteArrayOutputStream buffer = null;
		String path = filePath.replace("/mnt", "");
		String url = "http://" + ip + "/cgi-bin/thumbnail_video?fn=/www" + PathUtil.getUrl(path);
        Log.e(TAG, url);
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			HttpResponse httpResponse = HttpManager.execute(httpGet);
            if (httpResponse == null) {
                return null;
            }

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            
            httpEntity = httpResponse.getEntity();            
            inputStream = httpEntity.getContent();          
            total = (int)httpEntity.getContentLength();
            buffer = this.newByteArrayOutputStream(total);
            byte[] data = new byte[BUFF_SIZE];
            int length = 0;
            while ((length = inputStream.read(data)) != -1) {            	
            	if (isCancelled()) {
            		throw new CancelException(filePath);
            	}
            	buffer.write(data, 0, length);
            	count += length;
            }
            byte[] temp = buffer.toByteArray();
            boolean isExist = isThumbExist(temp);
            if(isExist){
            	bitmap = BitmapUtil.create(temp, minSide, maxPixels);
            }
		} catch (IOException e) {			
			e.printStackTrace();
		}catch(CancelException e){
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			mErrorMsg = Illegal_character;
		} finally {
			FreeUtil.free(buffer);
			FreeUtil.free(inputStream);
			FreeUtil.free(httpGet, httpEntity);
		}		
		return bitmap;
	}
	
	/**
	 * Available to subclasses and not used by onExecuting: it saves the whole video to a
	 * hashCode-prefixed temp file and extracts a frame locally.
	 */
	protected Bitmap getVideoImageByHttp(String ip, String filePath) {
		if (ip.equals("-")) {
			return null;
		}
		Bitmap bitmap = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		File file = null;
		HttpEntity httpEntity = null;
		String fileName = PathUtil.getName(filePath);
		String directory = PathUtil.getDirectory(filePath).replace("/mnt", "");
		String url = "http://" + ip + "/cgi-bin/wifi_download?fn=" + PathUtil.getUrl(fileName) + "&fd=/www" + PathUtil.getUrl(directory);
		Log.e(TAG, this.hashCode()+"\t"+url);
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			HttpResponse httpResponse = HttpManager.execute(httpGet);
            if (httpResponse == null) {
                return null;
            }
            
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            
            httpEntity = httpResponse.getEntity();            
            inputStream = httpEntity.getContent();
            total = (int)httpEntity.getContentLength();
			String systemCachePath = DiskUtil.getSystemStorageDir(getContext()).getAbsolutePath();
			if (!DiskUtil.isAvailableSpace(systemCachePath, total)) {
				return null;
			}
            String tempFileName = this.hashCode() + fileName;
			file = new File(systemCachePath, tempFileName);
			fileOutputStream = new FileOutputStream(file);
			byte[] data = new byte[BUFF_SIZE];
			int length = 0;
			while ((length = inputStream.read(data)) != -1) {
				if (isCancelled()) {
					throw new CancelException(filePath);
				}
				fileOutputStream.write(data, 0, length);
				count += length;
			}
			
			// ThumbnailUtils needs a local file path, which is why the full video is written to
			// disk first. The file is deleted in finally once the frame is taken.
			bitmap = ThumbnailUtils.createVideoThumbnail(
					file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);					
		} catch (IOException e) {
			e.printStackTrace();
		}catch (CancelException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			mErrorMsg = Illegal_character;		//set illegal path error.
		} finally {
			FreeUtil.free(fileOutputStream);
			FreeUtil.free(inputStream);
			FreeUtil.free(httpGet, httpEntity);
			FileUtil.delete(file);
		}
		return bitmap;
	}
	
	private boolean isThumbExist(byte[] temp) throws UnsupportedEncodingException{
		// The nine bytes at offsets 144 to 152 are compared with a fixed marker. Replies of 153
		// bytes or fewer are treated as a real thumbnail.
		if (temp.length > 153) {
    		String thumbFlag1 = new String("transcend".getBytes(), "UTF-8");
    		String thumbFlag2 = new String(temp, 144, 9, "UTF-8");
    		return !thumbFlag1.equals(thumbFlag2);
        }
		return true;
	}
	
	/**
     * Creates a buffer whose initial size follows the content length, up to the
     * read buffer size, or a default-sized one when the length is unknown or not
     * positive. The buffer grows with the data actually received.
     */
    private ByteArrayOutputStream newByteArrayOutputStream(int length) {
    	return (length <= 0 ? new ByteArrayOutputStream() : new ByteArrayOutputStream(Math.min(length, BUFF_SIZE)));
	}
	
	//===================//
	// Common Functions 	//
	//===================//	
	public String getErrorMsg(){
		// Returns the same value that onDoneExecute receives, which is null unless an invalid path
		// was seen.
		return mErrorMsg;
	}
}
