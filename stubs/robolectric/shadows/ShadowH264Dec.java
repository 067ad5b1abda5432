package shadows;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.valbevan.vssmobile.decoder.H264Dec;

/**
 * Stand-in for libH264Android behind decoder.H264Dec. A decoder turns each frame into an RGB_565
 * picture of the size asked (the last size asked when a frame gives none) built from the frame's
 * bytes, and reports its width and height in param[2] and param[3].
 */
@Implements(H264Dec.class)
public class ShadowH264Dec {

	private static long lastDecoder = 0;
	/** Picture size of each open decoder, {width, height}. */
	private static final Map<Long, int[]> decoders = new ConcurrentHashMap<Long, int[]>();

	@Implementation
	protected static synchronized long InitDecoder() {
		decoders.put(++lastDecoder, new int[2]);
		return lastDecoder;
	}

	@Implementation
	protected static synchronized long UninitDecoder(long nDecoderID) {
		return decoders.remove(nDecoderID) == null ? -1 : 0;
	}

	/** Returns the bytes used, 0 when no picture came out, or -1 for an unknown decoder or too small a buffer. */
	@Implementation
	protected static int DecoderNalV2(long nDecoderID, byte[] inBuffer, int inLength, int nWidth, int nHeight, int isP2P, int[] outParams, byte[] outPixels) {
		int[] size = decoders.get(nDecoderID);
		if (size == null) {
			return -1;
		}
		if (nWidth > 0 && nHeight > 0) {
			size[0] = nWidth;
			size[1] = nHeight;
		}
		if (size[0] == 0 || inLength <= 0) {
			return 0;
		}
		int bytes = size[0] * size[1] * 2;
		if (outPixels.length < bytes) {
			return -1;
		}
		StandInNetwork.decode(inBuffer, inLength, outPixels, bytes);
		outParams[2] = size[0];
		outParams[3] = size[1];
		return inLength;
	}
}
