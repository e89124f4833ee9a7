// Stand-in for the face SDK's camera view callback (the maker's library can't be had).
package com.pingan.ai.cameraview.impl;

public interface PreviewCallback {
    /** One NV21 preview frame. */
    void onPreviewFrame(byte[] data);
}
