/*
 * Resolves the app's media folders under a VssPath folder on external storage, or under the app
 * data directory when storage is not mounted. It publishes those paths to the Common singleton,
 * creates the folders, and offers static helpers to list, save and delete pictures and videos. An
 * instance must be constructed first, because the getters read paths from Common or from the
 * static fields set by the constructor. Recording uses the shared Mp4Enc handle in start, push,
 * stop order, and getScreenBitmap decodes one H.264 frame into an RGB565 bitmap.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.decoder.H264Dec;
import com.valbevan.vssmobile.decoder.Mp4Enc;
import com.valbevan.vssmobile.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
* 本地媒体管理类（图片，视频）
*/
public class MediaManager {


	/**
	 * Like every static path below, this stays null until a MediaManager has been constructed.
	 */
	public static String PACKAGE_NAME = null;
	
	/*  图片路径  */
	public static String PICTURE_PATH = null;
	
	/*  视频(录像)路径  */
	public static String VIDEO_PATH = null;


	/* 临时路径 */
	public static String TEMP_PATH = null;

	public static String JNI_PATH = null;
	
	public static String COVER_PATH = null;
	
    /**
     * Each path is the chosen root plus a fixed suffix: with root /sdcard, for example, pictures
     * land in /sdcard/VssPath/pictures. Building a second instance recomputes all of them.
     */
    public MediaManager( Context context ){

		PACKAGE_NAME = context.getPackageName();
		// Only the mounted state selects external storage; any other state, including read-only,
		// falls back to the data directory.
		boolean bExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String strRoot = "";
        if(bExist)
        {
            strRoot  = Environment.getExternalStorageDirectory().toString();
        } else {
        	strRoot = Environment.getDataDirectory().getPath()+ "/data/"+ PACKAGE_NAME ;
        }
    	PICTURE_PATH = strRoot  + "/VssPath" + "/pictures";
    	VIDEO_PATH = strRoot + "/VssPath" + "/videos";
    	JNI_PATH = strRoot  + "/VssPath" + "/jni/";

    	TEMP_PATH = strRoot + "/VssPath" + "/temp";
    	
    	COVER_PATH = strRoot  + "/VssPath" + "/Cover";

        // Only four paths go to Common, and TEMP_PATH stays in this class, so getTempPath reads
        // the field directly.
        Common.getInstance().setPicturePath(PICTURE_PATH);
        Common.getInstance().setVideoPath(VIDEO_PATH);
		Common.getInstance().setJNIPath(JNI_PATH);
		Common.getInstance().setCoverPath(COVER_PATH);

		// mkdirs also creates missing parents. The JNI folder is published but not created here.
		File pictureFile = new File(PICTURE_PATH);
		if(!pictureFile.exists()){

			pictureFile.mkdirs();
		}

		File videoFile = new File(VIDEO_PATH);
		if(!videoFile.exists()){
            videoFile.mkdirs();
		}

		File tempFile = new File(TEMP_PATH);
		if(!tempFile.exists()){

			tempFile.mkdirs();
		}

		File coverFile = new File(COVER_PATH);
		if(!coverFile.exists()){
			
			coverFile.mkdirs();
		}
    }

    
    /**
     * 返回图片存储路径
     */
    public static String getPicturePath(){
		return Common.getInstance().getPicturePath();
	}
    
    
    
    /**
     * 获取存储视频路径
     */
    public static String getVideoPath(){
    	
		return Common.getInstance().getVideoPath();
    }
    
    /**
     * 返回JNI存储路径
     */
    public static String getJNIPath(){
		return Common.getInstance().getJNIPath();
	}

	/**
	 * 返回TEMP存储路径
 	 */
	public static String getTempPath(){

		// Unlike the other getters this reads the static field, so it returns null before
		// construction.
		return TEMP_PATH;
	}

    /**
     * 获取全部图片列表
     */
    public static List<String> getPicturesList(){
    	
    	List<String> picsList = new ArrayList<String>();
    	// An empty list when the directory is empty or cannot be listed. The order is whatever
    	// listFiles returns.
    	File picFile = new File(getPicturePath());
    	File[] files = picFile.listFiles();
    	if( files != null ){
    		
	    	for (int i = 0; i < files.length; i++) {
	    	
				 String path = files[i].getAbsolutePath();
				 picsList.add(path);
			}
    	}
    	return picsList;
    }
    
    
    
    /**
     * 保存图片，png格式
     */
    public static void savePicture(Bitmap bitmap){

		// The name is the time to the second, so two saves within one second share a name and the
		// later one overwrites the earlier.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String bitmapName = df.format(date) + ".png";
		String pic_path = getPicturePath();
		System.out.println("2016.04.20TEST savePicture:"+pic_path+"    "+bitmapName);

        File file = new File(pic_path, bitmapName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
        if(!file.exists()){
        	file.getParentFile().mkdirs();
        }
        											
        FileOutputStream fos = null;
        try{           
        	fos = new FileOutputStream(file);
            if(fos != null){
				// PNG is lossless, so the quality argument 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
    }
    
    
    
    /**
     * 删除图片
     */
    public static void deletePicture(String path){
    	
    	// A missing path is ignored, and the delete result is not returned.
    	File file = new File(path);
    	if(file.exists()){
        	
        	file.delete();
        }
    }
    
    
    
    
    /**
     * 获取全部视频列表
     */
    public static List<String> getVideosList(){
		
		List<String> videosList = new ArrayList<String>();
		File videoFile = new File(getVideoPath());
		// listFiles gives null when the folder is missing or unreadable, which yields an empty
		// list. Every entry is an absolute path, and subfolders are included as entries.
		File[] files = videoFile.listFiles();
    	if( files != null ){
		
			for (int i = 0; i < files.length; i++) {

				 String path = files[i].getAbsolutePath();
				 videosList.add(path);
			}
    	}
		return videosList;
	}
    
    
    
    /**
     * 删除视频
     */
    public static void deleteVideo(String path){
    	
    	File file = new File(path);
    	if(file.exists()){
        	
        	file.delete();
        }
    }


	/**
	 * Creates a timestamped .mp4 path in the video folder, stores it in Constants.filepath and
	 * starts writing on the shared handle. Width, height and rate are zeroed, so pushRecordData
	 * holds back frames until all three are known again.
	 */
	public static void startRecord(){

		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String videoName = df.format(date) + ".mp4";

		String pathName = getVideoPath();

		String path = pathName +"/"+videoName;

		Constants.filepath = path;
		long handle = Mp4Enc.handle;
		Log.d("VssMobile", "handle = "+handle);
		Mp4Enc.startwrite(handle, path);
		Common.getInstance().setVideoWidth(0);
		Common.getInstance().setVideoHeight(0);
		Common.getInstance().setVideoRate(0);
	}

	/**
	 * Stops the same shared handle that startRecord and pushRecordData use.
	 */
	public static void stopRecord(){

		Mp4Enc.stop(Mp4Enc.handle);
	}

	/**
	 * push recording data
     */
	public static int pushRecordData(byte[] data, int len, int width, int height, int rate){
		// Returns 1 when the frame was given to the encoder and 0 when it was dropped.
		int flag = 0;

		Mp4Enc.SetCodecType(Mp4Enc.handle, 1);

		// Non-positive values keep the last known setting, so the three values can arrive in
		// separate calls. For example, after startRecord a frame with 640x480 and rate 0 is
		// dropped, and a later frame with rate 25 is written.
		if( width > 0 ){

			Common.getInstance().setVideoWidth(width);
		}
		if( height > 0 ){

			Common.getInstance().setVideoHeight(height);
		}
		if( rate > 0 ){

			Common.getInstance().setVideoRate(rate);
		}

		// Frame rate and size are set again on every accepted frame before the buffer is inserted.
		if( Common.getInstance().getVideoWidth() != 0 && Common.getInstance().getVideoHeight() != 0 && Common.getInstance().getVideoRate() != 0 ){

			Mp4Enc.SetVideoFrameRate(Mp4Enc.handle, Common.getInstance().getVideoRate());
			Mp4Enc.SetVideoSize(Mp4Enc.handle, Common.getInstance().getVideoWidth(), Common.getInstance().getVideoHeight());

			Mp4Enc.InsertVideoBuffer(Mp4Enc.handle, data, len);
			flag = 1;
		}

		return flag;
	}


	/**
     * 解码一帧数据并转为RGB565位图，解码失败时返回null
     **/
    public static Bitmap getScreenBitmap(Lock m_lock, long decoderHandle, byte[] data, int width, int height, int isP2P, byte[] byt_buffRet, int len)
    {
    	Bitmap bResizeBmp = null;

    	// After decoding, entries 2 and 3 are read as the width and height of the decoded frame.
    	int[] param = new int[4];
    	// Without an output buffer nothing is decoded, and null is returned before the lock is
    	// taken.
    	if (byt_buffRet == null) {
    		return null;
        }

    	// The lock serializes decoder calls among callers that share m_lock, and it is released
    	// straight after the call.
    	m_lock.lock();
        int nRet = H264Dec.DecoderNalV2(decoderHandle, data, len, width, height, isP2P, param, byt_buffRet);
        m_lock.unlock();
        
        // A non-positive decoder result or a zero dimension leaves the result null.
        if (nRet > 0) {
            
            int nW = param[2];
            int nH = param[3];
            if (nW > 0 && nH > 0) {
                // RGB565 uses two bytes per pixel, so 640x480 needs 614400 bytes.
                int nLength = nW * nH * 2;
                byte[] byBuff = new byte[nLength];
                
                Bitmap frameBitmap = Bitmap.createBitmap(nW, nH, Bitmap.Config.RGB_565);
                
                if (byBuff != null) {
                    System.arraycopy(byt_buffRet, 0, byBuff, 0, nLength);
                    // copyPixelsFromBuffer reads pixels from the start of byt_buffRet, which must
                    // therefore hold at least nLength bytes.
                    ByteBuffer bBuff = ByteBuffer.wrap(byt_buffRet);
                    frameBitmap.copyPixelsFromBuffer(bBuff);
                }
                
                bResizeBmp = frameBitmap;
            }
        }
            
        return bResizeBmp;
    }


	


}
