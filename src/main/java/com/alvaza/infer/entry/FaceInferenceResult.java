package com.alvaza.infer.entry;

import android.graphics.RectF;

/**
 * 人脸推断结果
 */

public interface FaceInferenceResult {

    /**
     *  获取人脸关键点个数
     * @param index 人脸索引
     * @return 关键点个数
     */
    int getNumLandmark(int index);

    /**
     * 获取人脸个数
     * @return 人脸个数
     */
    int getNumFace();

    /**
     * 人脸矩形框
     *
     * @param index 人脸索引
     * @return RectF
     */
    RectF getFaceRect(int index);

    /**
     * 人脸欧拉角
     *
     * @param index 人脸索引
     * @return EulerAngle
     */
    EulerAngle getEulerAngles(int index);

    /**
     * 人脸关键点
     *
     * @param faceIndex     人脸索引
     * @param landmarkIndex 关键点索引
     * @return FaceLandmarkPoint3D
     */
    FaceLandmarkPoint3D getLandmarkPoint(int faceIndex, int landmarkIndex);


    /**
     * Head rotation of one face, as returned by getEulerAngles for a face index.
     */
    interface EulerAngle {
        float getRoll();

        float getYaw();

        float getPitch();
    }

    /**
     * One landmark of one face. The number of landmarks per face comes from getNumLandmark.
     */
    interface FaceLandmarkPoint3D {
        float getX();

        float getY();

        float getZ();
    }
}
