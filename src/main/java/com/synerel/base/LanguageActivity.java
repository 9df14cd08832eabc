/*
 * The saved index is read again on every attach, so a screen recreated after the choice changes
 * comes up in the new language.
 */
package com.synerel.base;

import android.content.Context;

import com.synerel.ChangeLanguageHelper;

/**
 * Base of the app's screens: each one is shown in the saved app language.
 */
public abstract class LanguageActivity extends AbsBaseActvity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, ChangeLanguageHelper.getAppLanguage(newBase)));
    }
}
