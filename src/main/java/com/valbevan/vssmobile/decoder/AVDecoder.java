/*
 * Plays an H.264 stream through the platform MediaCodec decoder and draws decoded frames straight
 * onto a Surface. The constructor stores the size and surface, then calls getDecoder, which
 * creates, configures and starts the codec. After that the caller hands in one encoded frame per
 * offerDecoder call; each call queues the frame and renders at most one ready output frame. Any
 * failure releases the codec and clears canDecode, and a missing codec or more than 50 straight
 * output timeouts also raises the flag read through isNeedSoftDecode. isRelease stops release from
 * freeing the codec twice, until getDecoder or setCanDecode(true) clears it.
 */
package com.valbevan.vssmobile.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint({ "InlinedApi",
        "NewApi" })
public class AVDecoder
{


    // Cleared by release and by every failure path in offerDecoder; getDecoder sets it again.
    private boolean canDecode = true;

    MediaCodec              mediaCodec;

    private boolean         isRelease       = false;

    private boolean         isStart         = false;

    // Counts consecutive dequeueOutputBuffer timeouts. It goes back to 0 whenever a frame or a
    // buffer change comes out, and once it is above 50 offerDecoder stops feeding the codec.
    private int             tryCount        = 0;

    // Set when no AVC decoder can be created or when the timeout count passes 50; nothing in this
    // class clears it.
    private boolean         _NeedSoftDecode = false;

    ByteBuffer[]            inputBuffers;

    ByteBuffer[]            outputBuffers;

    Surface                 surface;

    private int             width;

    private int             height;
    static int              framerate       = 25;

    static int              bitrate         = 80000000;

    private int             outputindex;                         // 解码器输出流的编码
    public Surface GetSurface()
    {
        return surface;
    }

    public boolean isStart()
    {
        return isStart;
    }

    public void setStart(boolean isStart)
    {
        this.isStart = isStart;
    }

    public int getOutputindex()
    {
        return outputindex;
    }

    public void setOutputindex(int outputindex)
    {
        this.outputindex = outputindex;
    }

    public boolean isNeedSoftDecode()
    {
        return _NeedSoftDecode;
    }

    public boolean isCanDecode()
    {
        return canDecode;
    }

    // Passing true also clears isRelease, so the next release() call runs its body again.
    public void setCanDecode(boolean canDecode)
    {
        if (canDecode == true) {
            isRelease = false;
        }
        this.canDecode = canDecode;
    }

    public AVDecoder(Surface sfc, int _width, int _height)
    {
        width = _width;
        height = _height;
        surface = sfc;
        getDecoder(surface);
    }

    public void getDecoder(Surface surface)
    {
        // Configured at the width and height the constructor was given.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        try
        {
            // Throws IOException when the device has no decoder for this type; the catch below
            // handles it.
            mediaCodec = MediaCodec.createDecoderByType("video/avc");
            isRelease = false;
            System.out.println("2016.05.05TEST getDecoder   isRelease :"
                    + isRelease);
            canDecode = true;
            // Because a surface is given, output buffers carry no pixels to read back;
            // releaseOutputBuffer(index, true) draws them.
            mediaCodec.configure(mediaFormat, surface, null, 0);
            mediaCodec.start();
            startDecoder();

        }
        catch (IOException e)
        {
            // No codec: another decoder is needed.
            _NeedSoftDecode = true;
            e.printStackTrace();
        }
    }

    // Only records the flag; the codec itself was already started in getDecoder.
    public void startDecoder()
    {
        if (!isStart)
        {
            isStart = true;
        }
    }

    // Stops the codec without releasing it, and does nothing unless isStart is set.
    public void stopDecoder()
    {
        if (isStart)
        {
            mediaCodec.stop();
            isStart = false;
        }
    }

    // Synchronized, so two threads cannot both pass the isRelease check and free the codec. After
    // it runs, canDecode is false and repeat calls do nothing.
    public synchronized void release()
    {
        if (!isRelease)
        {
            Log.v("debug", "....mediaThread.release....");
            canDecode = false;
            if (mediaCodec != null)
                mediaCodec.release();
            isRelease = true;
            isStart = false;
            System.out.println("2016.05.05TEST release isRelease :" + isRelease);
        }
    }

    public boolean isRelease()
    {
        return isRelease;
    }

    // Returns microseconds: 132 plus the frame's offset at framerate frames per second. For
    // example, frame 1 at 25 fps gives 132 + 1000000 / 25 = 40132. The product is computed as an
    // int, so a frameIndex above 2147 overflows before the result is widened to long.
    private static long computePresentationTime(int frameIndex)
    {
        return 132 + frameIndex * 1000000 / framerate;
    }

    @SuppressLint("NewApi")
    public int offerDecoder(byte[] input, int length)
    {
        try
        {
            try
            {
                // After the 51st straight timeout, the next call lands here instead, and that
                // call's frame is never queued.
                if (tryCount > 50)
                {
                    canDecode = false;
                    release();
                    isRelease = true;
                    System.out
                            .println("2016.05.05TEST offerDecoder.isRelease  ："
                                    + isRelease);
                    _NeedSoftDecode = true;
                }
                else
                {
                    // Reads bytes 0, 1, 3 and 4 and the last four bytes, so input shorter than
                    // five bytes throws here and the Throwable handler releases the codec.
                    System.out
                            .println("2016.04.05TEST offerDecoder_Start "
                                    + input[0] + ":" + input[1] + ":" + input[3]
                                    + ":" + input[4] + ":"
                                    + input[input.length - 4] + ":"
                                    + input[input.length - 3] + ":"
                                    + input[input.length - 2] + ":"
                                    + input[input.length - 1]);
                    // Fetched again on every call because the codec may swap its buffer arrays.
                    inputBuffers = mediaCodec.getInputBuffers();
                    outputBuffers = mediaCodec.getOutputBuffers();
                    // Waits up to 80 ms for a free input slot. When none comes, the frame is
                    // skipped but output is still polled.
                    int inputBufferIndex = mediaCodec.dequeueInputBuffer(80000);
                    if (inputBufferIndex >= 0)
                    {
                        // Passing frame index 0 gives every frame the same 132 µs timestamp.
                        long ptsUsec = computePresentationTime(0);

                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        // clear moves the position back to 0. put copies the whole array while
                        // only the first length bytes are queued, and an array larger than the
                        // slot throws BufferOverflowException, which is caught below.
                        inputBuffer.clear();
                        inputBuffer.put(input);
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, length,
                                ptsUsec, 0);
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Waits up to 10 ms and takes at most one output per call, so decoded frames
                    // can trail the queued input.
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(
                            bufferInfo, 10000);
                    switch (outputBufferIndex)
                    {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.d("DecodeActivity",
                                "New format " + mediaCodec.getOutputFormat());
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        tryCount++;
                        Log.d("DecodeActivity", "dequeueOutputBuffer timed out AGAIN_LATER!");
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        tryCount = 0;
                        Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                        outputBuffers = mediaCodec.getOutputBuffers();
                        break;
                    default:
                        tryCount = 0;
                        // A non-negative index is a decoded frame; passing true renders it to the
                        // surface and hands the buffer back.
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                        break;
                    }
                }
            }
            catch (IllegalStateException e)
            {
                // Reached when the codec is in the wrong state, for example after release. The
                // codec is freed and decoding stops, but the soft-decode flag is not set.
                System.out.println("2016.04.05TEST offerDecoder_6666666 catch");
                canDecode = false;
                release();
                isRelease = true;
                System.out.println("2016.05.05TEST offerDecoder_6666666.isRelease  ："
                        + isRelease);
                e.printStackTrace();
            }
        }
        catch (Throwable t)
        {
            // Any other error, including index errors from the logging above, gets the same
            // handling.
            System.out.println("2016.04.05TEST offerDecoder_77777 catch");
            canDecode = false;
            release();
            isRelease = true;
            System.out.println("2016.05.05TEST offerDecoder_77777 isRelease  ："
                    + isRelease);
            t.printStackTrace();
        }

        return 0;
    }

    public void flush()
    {
        // Drops all queued input and pending output; MediaCodec throws here if the codec has been
        // released.
        mediaCodec.flush();
    }
}
