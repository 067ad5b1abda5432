/*
 * Loads the native H264Android library when the class is first used and exposes its decoder entry
 * points. A load failure is ignored, so the first native call then throws UnsatisfiedLinkError.
 */
package com.valbevan.vssmobile.decoder;

public class H264Dec
{
    static 
    {
        try 
        {
            System.loadLibrary("H264Android");
        } 
        catch (UnsatisfiedLinkError e) 
        {
            
        }
    };

    public static synchronized native long InitDecoder();
    public static synchronized native long UninitDecoder(long nDecoderID);
    public static native int DecoderNalV2(long nDecoderID, byte[] inBuffer, int inLength, int nWidth, int nHeight, int isP2P, int[] outParams, byte[] outPixels);
}
