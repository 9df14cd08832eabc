package com.alvaza.recorder.api;

import java.nio.ByteBuffer;

/**
 * Receives the encoder's video frames. Bit 0 of flag() selects texture mode, in which frames
 * arrive as texture handles instead of pixel buffers.
 */
public interface IRecorderEncodeDataCallBack {
    int flag();

    void onGetVideoEncodeData(long texture, int width, int height, int stride, int size, long timestamp);

    void onGetVideoEncodeData(ByteBuffer buffer, int width, int height, int stride, int size, long timestamp);
}
