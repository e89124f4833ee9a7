// Stand-in for the face SDK's detector listener (the maker's library can't be had).
package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

public interface OnPaFaceDetectorListener {
    void onDetectTips(int tipsCode);

    void onDetectComplete(int errorCode, PaFaceDetectFrame info);

    void onDetectMotionType(int motionType);

    void onDetectFaceInfo(int count, PaFaceDetectFrame info);
}
