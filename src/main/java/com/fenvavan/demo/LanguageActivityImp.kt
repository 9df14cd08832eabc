/*
 * Lets the user pick the app language from three radio buttons, codes 0 (the rbSys button), 1 and
 * 2. Each click marks the chosen button and, if the code differs from the current language,
 * switches the app language through ChangeLanguageHelper and recreates the activity.
 * onSaveInstanceState and onRestoreInstanceState carry a changed-language flag across those
 * recreations. onBackPressed uses that flag to decide whether to report RESULT_OK.
 */
package com.fenvavan.demo

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.fenvavan.demo.databinding.ActivityLanguageLayoutBinding
import com.synerel.ChangeLanguageHelper
import com.synerel.base.LanguageActivity
import com.synerel.utils.EventUtils

class LanguageActivityImp : LanguageActivity() {
    private lateinit var mBinding: ActivityLanguageLayoutBinding

    /**
     * Language code read in onCreate; after a recreate it already holds the newly chosen code.
     */
    private var nLanguageCode = 0
    /**
     * Code of the last selection; starts equal to nLanguageCode, so it differs only after a new
     * pick in the same instance.
     */
    private var nDst = 0
    /**
     * Sticky flag: once true it stays true for the life of the screen, across recreations.
     */
    private var nResultOk = false
    /**
     * Compares with getCurrentLanguage, so clicking the already active language does nothing
     * beyond the check mark.
     */
    private fun onChangeAppLanguage(newLanguage: Int) {
        val current = ChangeLanguageHelper.getCurrentLanguage()
        if (newLanguage != current) {
            ChangeLanguageHelper.changeAppLanguage(this, newLanguage)
            // The activity is rebuilt so that the new language takes effect; onSaveInstanceState
            // runs first and records the change in nResultOk.
            recreate()
        }
    }

    private fun onSelected(language: Int) {
        nDst = language
        onChangeAppLanguage(language)
    }

    /**
     * Shared by all three buttons; clearing every drawable first leaves the check mark on exactly
     * one button, and any id other than rbSize_1 or rbSize_2 counts as rbSys with code 0.
     */
    private val mRbListener = View.OnClickListener { v ->
        mBinding.rbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        mBinding.rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        mBinding.rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        when (v.id) {
            R.id.rbSize_1 -> {
                mBinding.rbSize1.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.config_rb_sure_p, 0
                )
                onSelected(1)
            }
            R.id.rbSize_2 -> {
                mBinding.rbSize2.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.config_rb_sure_p, 0
                )
                onSelected(2)
            }
            else -> {
                mBinding.rbSys.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.config_rb_sure_p, 0
                )
                onSelected(0)
            }
        }
    }

    // Reports RESULT_OK when the language was changed in this screen
    override fun onBackPressed() {
        // Example: opened with code 0, the user taps rbSys again, so nDst and nLanguageCode are
        // both 0 and nResultOk is false, giving a plain back; had they tapped code 2, the restored
        // flag would be true and RESULT_OK is returned.
        if (nDst == nLanguageCode && !nResultOk) {
            super.onBackPressed()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityLanguageLayoutBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        EventUtils.onEvent(this, "LanguageActivity")
        mBinding.titleBar.ivLeft!!.setImageResource(R.mipmap.main_back)
        mBinding.titleBar.tvTitle.setText(R.string.config_language)

        // The array needs at least three entries; entry n labels the button for code n.
        val lgArray = resources.getStringArray(com.fenvavan.R.array.language)
        mBinding.rbSys.text = lgArray[0]
        mBinding.rbSize1.text = lgArray[1]
        mBinding.rbSize2.text = lgArray[2]
        nLanguageCode = ChangeLanguageHelper.getAppLanguage(this)
        nDst = nLanguageCode
        // A stored code outside 0..2 leaves no button marked or checked.
        when (nLanguageCode) {
            0 -> {
                mBinding.rbSys.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.config_rb_sure_p, 0
                )
                mBinding.languageRG.check(R.id.rbSys)
            }
            1 -> {
                mBinding.rbSize1.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.config_rb_sure_p, 0
                )
                mBinding.languageRG.check(R.id.rbSize_1)
            }
            2 -> {
                mBinding.rbSize2.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.config_rb_sure_p, 0
                )
                mBinding.languageRG.check(R.id.rbSize_2)
            }
        }

        mBinding.rbSys.setOnClickListener(mRbListener)
        mBinding.rbSize1.setOnClickListener(mRbListener)
        mBinding.rbSize2.setOnClickListener(mRbListener)

        // Sends the title-bar arrow through onBackPressed so it reports the same result as the
        // system back key.
        mBinding.titleBar.ivLeft?.setOnClickListener {
            onBackPressed()
        }
    }

    private val SAVE_KEY = "nResultOk"
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so the flag is set only after onCreate has reset both language
        // codes.
        nResultOk = savedInstanceState.getBoolean(SAVE_KEY)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // True if the user picked a language other than the one read in onCreate, now or before
        // an earlier recreate. Saved
        // because recreate() runs onCreate again, which sets nLanguageCode and nDst to the new
        // language and hides the change.
        nResultOk = nResultOk || nDst != nLanguageCode
        outState.putBoolean(SAVE_KEY, nResultOk)
        super.onSaveInstanceState(outState)
    }

    companion object {
        const val REQUEST_LANGUAGE_CODE = 800
    }
}
