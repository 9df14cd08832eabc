/*
 * initialize binds the view and size and reports success. Video goes through a begin call and an
 * end call; audio goes in as PCM bytes, either alone or mixed at a factor.
 */
package com.alvaza.recorder.api;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * A recorder fed by the caller's own source: the caller draws into the view and pushes audio.
 */
public interface IRecorderSourceCustom {
    boolean initialize(GL2ViewBase view, int width, int height);

    void setMirror(boolean mirror);

    boolean isRecording();

    void recycle();

    boolean audioEncodeAndTransmit(byte[] pcmData);

    boolean audioMixEncodeAndTransmit(int dataIndex, byte[] buffer, float mixFactor, int length, int rate);

    boolean videoEncodeAndTransmitBegin();

    boolean videoEncodeAndTransmitEnd();
}
