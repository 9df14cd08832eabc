/*
 * Base activity that forwards analytics events to EventUtils, passing itself as the Context. It
 * also shows a blocking error dialog when the store connection fails or times out. The timeout
 * path reuses the error path with a fixed message, and the dialog's only button finishes the
 * activity.
 */
package com.synerel.base;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.synerel.R;
import com.synerel.model.KV;
import com.synerel.utils.EventUtils;

public abstract class AbsBaseActvity extends FragmentActivity {
    public String TAG = "AbsBaseActvity";
    public static final int RC_EXPORT_VIP = 10001;
    public static final int RC_VIP = 1011;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is replaced with the fully qualified name of AbsBaseActvity itself, not of the
        // subclass, so every subclass shares the same tag after onCreate.
        TAG = AbsBaseActvity.class.getName();
    }

    public void onEvent(String key) {
        EventUtils.onEvent(this, key);
    }

    /**
     * Gplay连接异常
     * @param resId 异常提示语
     */
    public void onGPlayError(int resId) {
        // The dialog is built only while the activity is alive, because showing it needs a live
        // window.
        if (!isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            builder.setMessage(resId);
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // With both flags set, neither the back key nor a touch outside can close the dialog,
            // so the exit button is the only way out and it always ends the activity.
            builder.setCancelable(false);
            builder.show().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Gplay连接超时
     */
    public void onGPlayTimeout() {
        onGPlayError(R.string.connect_gplay_timeout);
    }


    public void onEvent(String key, KV kv) {
        EventUtils.onEvent(this, key, kv);
    }

    /**
     * A call with exactly one KV resolves to the single-KV overload above; this one handles zero
     * or several.
     */
    public void onEvent(String key, KV... kvs) {
        EventUtils.onEvent(this, key, kvs);
    }
}
