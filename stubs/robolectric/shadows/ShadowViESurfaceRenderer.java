package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import P2P.ViESurfaceRenderer;

/**
 * Stand-in for the native renderer in libP2PTransfor behind P2P.ViESurfaceRenderer:
 * DrawBitMapCallback registers the instance, and frames the stand-in library decodes natively
 * (see ShadowSDK) are handed to its DrawBitmap as RGB_565.
 */
@Implements(ViESurfaceRenderer.class)
public class ShadowViESurfaceRenderer {

	private static ViESurfaceRenderer renderer = null;

	@RealObject
	private ViESurfaceRenderer realRenderer;

	@Implementation
	protected void DrawBitMapCallback() {
		renderer = realRenderer;
	}

	/** Decodes an encoded frame to width x height and draws it for the channel ID, once registered. */
	static void draw(byte[] data, int width, int height, long channelID) {
		if (renderer != null) {
			byte[] rgb565 = new byte[width * height * 2];
			StandInNetwork.decode(data, data.length, rgb565, rgb565.length);
			renderer.DrawBitmap(rgb565, width, height, channelID);
		}
	}
}
