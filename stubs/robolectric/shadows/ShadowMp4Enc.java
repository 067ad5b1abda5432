/*
 * Keeps one output file per handle: startwrite reopens it, InsertVideoBuffer appends raw bytes,
 * and stop closes it. The codec, rate and size setters ignore their arguments and return 0.
 */
package shadows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.valbevan.vssmobile.decoder.Mp4Enc;

/**
 * Stand-in for the Mp4Enc library behind decoder.Mp4Enc. It writes the frames it is given to the
 * file it was given, one after another (no MP4 container), from startwrite to stop.
 */
@Implements(Mp4Enc.class)
public class ShadowMp4Enc {

	private static final Map<Long, FileOutputStream> files = new ConcurrentHashMap<Long, FileOutputStream>();

	@Implementation
	protected static int startwrite(long handle, String path) {
		stop(handle);
		try {
			files.put(handle, new FileOutputStream(path));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static int stop(long handle) {
		FileOutputStream out = files.remove(handle);
		if (out == null) {
			return -1;
		}
		try {
			out.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static int SetCodecType(long handle, int codecType) {
		return 0;
	}

	@Implementation
	protected static int SetVideoFrameRate(long handle, int rate) {
		return 0;
	}

	@Implementation
	protected static int SetVideoSize(long handle, int width, int height) {
		return 0;
	}

	@Implementation
	protected static int InsertVideoBuffer(long handle, byte[] buffer, int len) {
		FileOutputStream out = files.get(handle);
		if (out == null) {
			return -1;
		}
		try {
			out.write(buffer, 0, len);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
