package shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device network behind the vendor's native libraries (no vendor code or format):
 * the one thread the shadows in this package answer on, what a stand-in device has recorded, and
 * the bytes of its frames and of their decoding.
 */
final class StandInNetwork {

	/** Codec type of the stand-in devices' frames; an MN device may stream another (ShadowSDK.codecs). */
	static final int CODEC_H264 = 1;
	/** Picture size of the stand-in devices' main stream (CIF). */
	static final int WIDTH = 352;
	static final int HEIGHT = 288;
	/** Frames a recording file plays as, and the time between frames at normal speed. */
	static final int FRAMES_PER_FILE = 10;
	static final int FRAME_MS = 100;
	/** Time a reply or status takes to come back over the network. */
	static final int REPLY_MS = 100;

	static final ScheduledExecutorService NETWORK = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in device network");
		t.setDaemon(true);
		return t;
	});

	private StandInNetwork() {
	}

	static void later(Runnable r) {
		NETWORK.schedule(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, REPLY_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * The recordings a stand-in device holds inside [start, end] (ms): it records continuously in
	 * files of one clock hour, up to now. Each is clipped to the window, as {start, end}.
	 */
	static List<long[]> recordings(long start, long end) {
		List<long[]> list = new ArrayList<long[]>();
		end = Math.min(end, System.currentTimeMillis());
		Calendar hour = Calendar.getInstance();
		hour.setTimeInMillis(start);
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		while (hour.getTimeInMillis() < end) {
			long fileStart = Math.max(hour.getTimeInMillis(), start);
			hour.add(Calendar.HOUR_OF_DAY, 1);
			long fileEnd = Math.min(hour.getTimeInMillis(), end);
			if (fileEnd > fileStart) {
				list.add(new long[] { fileStart, fileEnd });
			}
		}
		return list;
	}

	/** An encoded frame: its label repeated to the size a compressed frame of that picture has. */
	static byte[] frame(String label, int width, int height) {
		byte[] text = label.getBytes();
		byte[] data = new byte[width * height / 8];
		for (int i = 0; i < data.length; i++) {
			data[i] = text[i % text.length];
		}
		return data;
	}

	/** Decodes into size bytes of RGB_565: the frame's bytes repeated, so each frame looks like its input. */
	static void decode(byte[] data, int len, byte[] out, int size) {
		if (len <= 0) {
			Arrays.fill(out, 0, size, (byte) 0);
			return;
		}
		for (int i = 0; i < size; i++) {
			out[i] = data[i % len];
		}
	}

	/**
	 * Frames delivered one by one on the network thread, numbered from 1, until stopped or, when
	 * frames > 0, after the last one. Paused streams keep their place.
	 */
	abstract static class Stream implements Runnable {
		final int frames;
		volatile int next = 1;
		volatile int intervalMs = FRAME_MS;
		volatile boolean paused = false;
		volatile boolean stopped = false;
		private boolean running = false;

		Stream(int frames) {
			this.frames = frames;
		}

		abstract void deliver(int n);

		synchronized void start() {
			if (!running && !stopped) {
				running = true;
				NETWORK.schedule(this, intervalMs, TimeUnit.MILLISECONDS);
			}
		}

		/** Moves to a place in 0..1 of the stream; a finished stream plays on from there. */
		void seek(double percent) {
			next = Math.max(1, (int) Math.round(percent * frames));
			start();
		}

		public void run() {
			synchronized (this) {
				if (stopped || (frames > 0 && next > frames)) {
					running = false;
					return;
				}
			}
			if (!paused) {
				try {
					deliver(next);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				next++;
			}
			NETWORK.schedule(this, intervalMs, TimeUnit.MILLISECONDS);
		}
	}
}
