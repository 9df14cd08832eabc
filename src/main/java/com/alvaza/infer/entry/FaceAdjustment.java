package com.alvaza.infer.entry;

/**
 * 脸部调整
 */
public interface FaceAdjustment {

    /**
     * Pass this to setFaceIndex to apply adjustments to every detected face. Other values select a
     * single face, from 0 to the face count minus 1.
     */
    int FACE_INDEX_ALL_FACE = -1;

    /**
     * 设置脸部索引，{@link #FACE_INDEX_ALL_FACE} 表示所有脸部
     *
     * @param faceIndex 0 - (n-1)
     */
    void setFaceIndex(int faceIndex);


    /**
     * 大眼
     *
     * @param amount [0, 1]
     */
    void adjustEyeSize(float amount);


    /**
     * 美白
     *
     * @param amount [0, 1]
     */
    void adjustWhitening(float amount);

    /**
     * 红润
     *
     * @param amount [0, 1]
     */
    void adjustSkinRuddy(float amount);

    /**
     * 美颜
     *
     * @param amount [0, 1]
     */
    void adjustBeauty(float amount);


    /**
     * 瘦脸
     *
     * @param amount [0, 1]
     */
    void adjustThinFace(float amount);

    /**
     * 窄脸
     *
     * @param amount [0, 1]
     */
    void adjustNarrowFace(float amount);

    /**
     * 小脸
     *
     * @param amount [0, 1]
     */
    void adjustSmallFace(float amount);

    /**
     * 瘦鼻
     *
     * @param amount [0, 1]
     */
    void adjustNoseWidth(float amount);

    /**
     * 嘴巴
     *
     * @param amount [0, 1]
     */
    void adjustSmallMouth(float amount);

    /**
     * 下巴
     *
     * @param amount [0, 1]
     */
    void adjustTriangular(float amount);

    /**
     * 眼睛角度
     *
     * @param amount [0, 1]
     */
    void adjustEyeTail(float amount);


    /**
     * 眼睛距离
     *
     * @param amount [0, 1]
     */
    void adjustEyeDistance(float amount);


    /**
     * 眉毛粗细
     *
     * @param amount [0, 1]
     */
    void adjustBrowThin(float amount);


    /**
     * 眉毛距离
     *
     * @param amount [0, 1]
     */
    void adjustBrowDistance(float amount);

    /**
     * 眉毛高度
     *
     * @param amount [0, 1]
     */
    void adjustBrowHeight(float amount);

    /**
     * 眉尾
     *
     * @param amount [0, 1]
     */
    void adjustBrowTail(float amount);


    /**
     * 鼻子整体位置
     *
     * @param amount [0, 1]
     */
    void adjustNoseHeight(float amount);

    /**
     *  眼睛位置
     * @param amount [0,1]
     */
    void adjustEyeHeight(float amount);

    /**
     * 重置所有调整
     */
    void reset();

}
