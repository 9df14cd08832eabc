/*
 * Turns an integer result from native recorder code into an error record with native and app-level
 * codes, message and source line; known native codes come from a fixed table.
 */
package com.alvaza.recorder;

import com.alvaza.utils.Log;

import java.util.Locale;

class NativeErrorInfo {
    private static final NativeErrorInfo[] ERRORS = {
            new NativeErrorInfo(4, -11, "Open video encoder failed"),
            new NativeErrorInfo(5, -12, "Open audio encoder failed"),
            new NativeErrorInfo(6, -13, "Open video decoder failed"),
            new NativeErrorInfo(7, -14, "Open audio decoder failed"),
            new NativeErrorInfo(8, -15, "Video encode failed！"),
            new NativeErrorInfo(9, -16, "Audio encode failed"),
            new NativeErrorInfo(10, -17, "Video decode failed！"),
            new NativeErrorInfo(11, -18, "Audio decode failed"),
            new NativeErrorInfo(14, -19, "Invalid parameter"),
            new NativeErrorInfo(10056, -201, "ImageReader invalid surface format"),
            new NativeErrorInfo(401, -401, "auth failed"),
    };
    public final int nativeErrorNo;
    public final int errorLine;
    public final int appResult;
    public final String errorInfo;

    public NativeErrorInfo(int _errorNo, int _appResult, String _errorInfo, int _errorLine) {
        nativeErrorNo = _errorNo;
        appResult = _appResult;
        errorInfo = _errorInfo;
        errorLine = _errorLine;
    }

    public NativeErrorInfo(int _errorNo, int _appResult, String _errorInfo) {
        this(_errorNo, _appResult, _errorInfo, 0);
    }

    public static NativeErrorInfo fromErrorCode(int result) {
        if (result < -65535) {
            int code = -result;
            int errorLine = code >> 16;
            code = code & 0xffff;
            for (int i = 0; i < ERRORS.length; i++) {
                NativeErrorInfo error = ERRORS[i];
                if (error.nativeErrorNo == code) {
                    Log.e("Recorder", String.format(Locale.getDefault(), "errorLine:%d,errorNo:%d,appResult:%d", errorLine, error.nativeErrorNo, error.appResult));
                    return error;
                }
            }
            // Unknown packed codes keep the line and use the negated code as both numbers, with an
            // empty message.
            return new NativeErrorInfo(-code, -code, "", errorLine);
        }
        // Zero becomes -1 so the result never reads as 0; other values pass through with a null
        // message.
        if (result == 0) {
            result = -1;
        }
        return new NativeErrorInfo(result, result, null);
    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + appResult + ", nNativeErrorNo=" + nativeErrorNo + ", strErrorInfo="
                + errorInfo + ", nNativeErrorLine=" + errorLine + "]";
    }
}
