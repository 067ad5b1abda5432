package P2P;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.utils.BitmapUtils;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Java side of the renderer in libP2PTransfor. In native decode mode the library decodes each
 * frame itself and passes it to DrawBitmap as RGB_565 bytes, once DrawBitMapCallback has
 * registered this instance.
 */
public class ViESurfaceRenderer {

	public static ViESurfaceRenderer instance = null;
	/** The last frame drawn, of any channel. */
	public static Bitmap bitmap = null;
	/** The single surface frames are drawn on; null draws nothing. */
	public static SurfaceHolder surfaceHolder = null;
	/** The surface of each channel ID shown on a tile of its own, drawn on instead of the single one. */
	public static Map<Long, SurfaceHolder> _channelHolders = new ConcurrentHashMap<Long, SurfaceHolder>();
	/** The frame bitmap of each channel ID, reused while the frame size stays the same. */
	public static Map<Long, Bitmap> _bufferAndBitmap = new ConcurrentHashMap<Long, Bitmap>();
	public static Lock lckBitmap = new ReentrantLock();
	public static Rect srcRect = new Rect();
	public static Rect dstRect = new Rect();
	private static boolean _isSiglePlayView = false;
	private static Rect _siglePlayerRect = null;
	/**
	 * Snapshot state. Only one snapshot can be pending: the next frame of that channel answers it.
	 */
	private static boolean _isShot = false;
	private static String _ShotUUID = "";
	private static int _ShotChannelIndex = 0;
	private static long _ShotChannelID = -1;
	private static Handler _ShotHandler = null;

	public ViESurfaceRenderer() {
		instance = this;
	}

	public native void DrawBitMapCallback();

	/**
	 * true draws inside the rect given by SetSiglePlayerRect; false fills the whole surface.
	 */
	public void SetPlayViewModle(boolean blnSiglePlayView) {
		_isSiglePlayView = blnSiglePlayView;
	}

	public void SetSigleSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public void SetSiglePlayerRect(Rect rect) {
		_siglePlayerRect = rect;
	}

	public void ClearBuffer() {
		lckBitmap.lock();
		_bufferAndBitmap.clear();
		bitmap = null;
		lckBitmap.unlock();
	}

	/**
	 * Saves the next frame of the channel to its thumbnail file and answers the handler with what
	 * 0 and "bitmapPath", or what 1 when the file cannot be written.
	 */
	public static void SetIsShot(String strUUID, int nChannelIndex, long lChannelID, boolean blnShot, Handler handler) {
		_ShotUUID = strUUID;
		_ShotChannelIndex = nChannelIndex;
		_ShotChannelID = lChannelID;
		_ShotHandler = handler;
		_isShot = blnShot;
	}

	/**
	 * Called by the native side with each decoded frame: width * height RGB_565 pixels of the
	 * channel ID.
	 */
	public void DrawBitmap(byte[] rgb565, int width, int height, long lChannelID) {
		lckBitmap.lock();
		Bitmap bmp = _bufferAndBitmap.get(lChannelID);
		if (bmp == null || bmp.getWidth() != width || bmp.getHeight() != height) {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			_bufferAndBitmap.put(lChannelID, bmp);
		}
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565));
		bitmap = bmp;
		srcRect = new Rect(0, 0, width, height);
		SurfaceHolder holder = _channelHolders.containsKey(lChannelID) ? _channelHolders.get(lChannelID) : surfaceHolder;
		if (holder != null) {
			dstRect = (holder == surfaceHolder && _isSiglePlayView && _siglePlayerRect != null) ? _siglePlayerRect : holder.getSurfaceFrame();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(bmp, srcRect, dstRect, null);
				holder.unlockCanvasAndPost(canvas);
			}
		}
		lckBitmap.unlock();
		
		if (_isShot && _ShotChannelID == lChannelID) {
			_isShot = false;
			// The thumbnail file uses a 1-based channel number, as in SDK.onData.
			String strLocalFilePath = ThumbnailsManager.getThumbnailpath(_ShotUUID, _ShotChannelIndex + 1);
			if (BitmapUtils.saveBitmap(bmp, strLocalFilePath)) {
				MediaManager.savePicture(bmp);
				Bundle bdData = new Bundle();
				bdData.putString("bitmapPath", strLocalFilePath);
				SDK.SendMessage(_ShotHandler, 0, bdData);
			} else {
				SDK.SendEmptyMessage(_ShotHandler, 1);
			}
			_ShotHandler = null;
		}
	}
}
