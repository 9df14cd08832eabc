/*
 * Activity base class with shorthand helpers for view lookup, centered toasts and a title bar;
 * resource-id overloads resolve the string and delegate.
 */
package com.fenvavan.demo;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.synerel.base.LanguageActivity;

public class ExtBaseActivity extends LanguageActivity {


    /**
     * 查找控件并自动转换为所需类型
     */
    protected <T extends View> T $(@IdRes int id) {
        // Unchecked cast: a wrong type fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * 居中显示短提示
     */
    protected void onToast(String msg) {
        Toast toast = Toast.makeText(ExtBaseActivity.this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void onToast(@StringRes int id) {
        onToast(getString(id));
    }

    public void initMainBar(String title) {
        // Needs btnLeft and tvTitle in the current layout, otherwise this throws.
        findViewById(R.id.btnLeft).setOnClickListener(view -> onBackPressed());
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);

    }

    public void initMainBar(@StringRes int title) {
        initMainBar(getString(title));
    }

}
