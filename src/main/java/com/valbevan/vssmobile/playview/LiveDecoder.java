/*
 * Owns one native H.264 decoder handle and a reusable output buffer for one live stream. decode
 * goes through MediaManager.getScreenBitmap with the decoder lock; release takes the same lock,
 * frees the handle and zeroes it, so later decode calls return null.
 */
package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;

import com.valbevan.vssmobile.decoder.H264Dec;
import com.valbevan.vssmobile.media.MediaManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一路 Zlvss 实时视频的解码器：帧解码为位图（ZeroPlayerActivity、RealPlayerActivity 共用）
 */
class LiveDecoder {

	private static final int MAX_IMG_BUFFER_SIZE = 12288000;

	private long m_decoder = H264Dec.InitDecoder();
	private byte[] m_imageData = new byte[MAX_IMG_BUFFER_SIZE];
	private Lock m_decoderLock = new ReentrantLock();

	/** The frame's picture, or null when none came out or the decoder is released. */
	Bitmap decode(byte[] data, int len, int width, int height) {
		if (m_decoder == 0) {
			return null;
		}
		return MediaManager.getScreenBitmap(m_decoderLock, m_decoder, data, width, height, 1, m_imageData, len);
	}

	/**
	 * Holding the lock keeps the handle from being freed while getScreenBitmap is using it under
	 * the same lock.
	 */
	void release() {
		m_decoderLock.lock();
		H264Dec.UninitDecoder(m_decoder);
		m_decoder = 0;
		m_decoderLock.unlock();
	}
}
