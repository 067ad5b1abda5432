// Stand-in for the vendor's H.265 decoder (H265Sdk), which no registry serves. It hands out ports
// but decodes nothing: H265ToYuv always returns 0 (no frame), so the player draws no H.265 frame.
package com.example.h265sdk;

public class H265Sdk {

	private static int nextPort = 0;

	public static synchronized int H265Init(int width, int height, int reserved) {
		return ++nextPort;
	}

	public static int H265ToYuv(int port, byte[] in, int len, byte[] out) {
		return 0;
	}

	public static void H265Unit(int port) {
	}
}
