package com.valbevan.vssmobile.decoder;

/**
 * JNI bindings into the Mp4Enc library, an MP4 writer for recordings. A failed load is ignored
 * here, so the first native call then throws UnsatisfiedLinkError.
 */
public class Mp4Enc
{
    public static long handle;

    static 
    {
        try 
        {
            System.loadLibrary("Mp4Enc");
        } 
        catch (UnsatisfiedLinkError e) 
        {
            
        }
    };

    public static native int startwrite(long handle, String path);
    public static native int stop(long handle);
    public static native int SetCodecType(long handle, int codecType);
    public static native int SetVideoFrameRate(long handle, int rate);
    public static native int SetVideoSize(long handle, int width, int height);
    public static native int InsertVideoBuffer(long handle, byte[] buffer, int len);
}
