package com.valbevan.vssmobile.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.valbevan.vssmobile.decoder.AVDecoder;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Playback state of one channel on screen: its surface, decoders and buffers, and what the SDK
 * reports about it. play_status starts at 0 (connected, not yet playing); the player sets 1 once
 * frames are to be fed to the decoder.
 */
public class Monitor 
{
	/** a software decoder that can be stopped */
	public interface SoftDecoder 
	{
		void StopDecoder();
	}

	DevCart devCart 				= null;
	SurfaceView tileView 			= null;
	long decoder 					= 0;		///< H264Dec handle
	public byte[] imageData 		= null;		///< decode output buffer
	Rect drawRect 					= null;
	public Bitmap imageBitmap 		= null;		///< last frame drawn
	AVDecoder avDecoder 			= null;
	SoftDecoder softDecoder 		= null;
	final ReentrantLock decoder_lock = new ReentrantLock();
	int status 						= 0;
	int login_state 				= 0;
	int play_status 				= 0;
	boolean canPTZ 					= false;
	boolean canTalk 				= false;
	boolean canSwitchStream 		= false;
	int bandWidth 					= 0;
	long curChnDataFlow 			= 0;		///< bytes received on the channel

	public void setDevCart(DevCart devCart) 
	{
		this.devCart = devCart;
	}

	public void setTileView(SurfaceView tileView) 
	{
		this.tileView = tileView;
	}

	public long getDecoder() 
	{
		return decoder;
	}

	public void setDecoder(long decoder) 
	{
		this.decoder = decoder;
	}

	public byte[] getImageData() 
	{
		return imageData;
	}

	public void setImageData(byte[] imageData) 
	{
		this.imageData = imageData;
	}

	public Rect getDrawRect() 
	{
		return drawRect;
	}

	public void setDrawRect(Rect drawRect) 
	{
		this.drawRect = drawRect;
	}

	public void setImageBitmap(Bitmap imageBitmap) 
	{
		this.imageBitmap = imageBitmap;
	}

	public AVDecoder getAVDecoder() 
	{
		return avDecoder;
	}

	public void setAVDecoder(AVDecoder avDecoder) 
	{
		this.avDecoder = avDecoder;
	}

	public SoftDecoder getSoftDecoder() 
	{
		return softDecoder;
	}

	/**
	 * Stops and drops the software decoder, if there is one.
	 */
	public void stopSoftDecoder() 
	{
		if (softDecoder != null) 
		{
			softDecoder.StopDecoder();
			softDecoder = null;
		}
	}

	/**
	 * Held around every use of the decoder handle and image buffer.
	 */
	public ReentrantLock getDecoder_lock() 
	{
		return decoder_lock;
	}

	public void setStatus(int status) 
	{
		this.status = status;
	}

	public void setLogin_state(int login_state) 
	{
		this.login_state = login_state;
	}

	/** 0 = not yet playing, 1 = frames are fed to the decoder */
	public int getPlay_status() 
	{
		return play_status;
	}

	public void setPlay_status(int play_status) 
	{
		this.play_status = play_status;
	}

	public void setCanPTZ(boolean canPTZ) 
	{
		this.canPTZ = canPTZ;
	}

	public void setCanTalk(boolean canTalk) 
	{
		this.canTalk = canTalk;
	}

	public void setCanSwitchStream(boolean canSwitchStream) 
	{
		this.canSwitchStream = canSwitchStream;
	}

	public void setBandWidth(int bandWidth) 
	{
		this.bandWidth = bandWidth;
	}

	/**
	 * Adds the bytes of one more frame.
	 */
	public void setCurChnDataFlowPlus(long length) 
	{
		this.curChnDataFlow += length;
	}
}
