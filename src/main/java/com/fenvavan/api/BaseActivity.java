/*
 * Wraps each screen's base context in one set to the saved app language before the activity uses
 * it, so its resources resolve in that language. It also adds toast shortcuts.
 */
package com.fenvavan.api;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.synerel.ChangeLanguageHelper;

/**
 * Base of the main and editing screens, shown in the saved app language.
 */
public class BaseActivity extends AppCompatActivity {
    public String TAG = "BaseActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language must be applied here, while the base context is attached and before the
        // activity loads any resources.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, ChangeLanguageHelper.getAppLanguage(newBase)));
    }

    protected void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void onToast(@StringRes int id) {
        // getString resolves through the language-wrapped context, so the toast text follows the
        // app language.
        onToast(getString(id));
    }
}
