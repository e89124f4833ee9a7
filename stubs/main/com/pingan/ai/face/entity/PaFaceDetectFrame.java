// Stand-in for the face SDK's detected frame (the maker's library can't be had).
package com.pingan.ai.face.entity;

public class PaFaceDetectFrame {
    /** The NV21 frame. */
    public byte[] frame;
    public int frmaeWidth;
    public int frameHeight;
    /** The camera's orientation in degrees. */
    public int frmaeOri;
}
