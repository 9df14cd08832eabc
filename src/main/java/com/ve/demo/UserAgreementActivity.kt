/*
 * Shows either the user agreement or the privacy policy, chosen by a boolean extra that gotoAgree
 * stores under TAG. onCreate reads the flag, logs it as an event, sets the title bar text and
 * picks one of four URLs from the flag and the app's package name. It then hands that URL to
 * bind.b. The pause, resume and destroy overrides forward to the same bind.b.
 */
package com.ve.demo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.buy.databinding.BuyActivityAgreementLayoutBinding
import com.alvaza.base.lib.utils.StatusBarUtil
import com.synerel.base.LanguageActivity
import com.synerel.model.KV
import res.StringIds
import res.ViewIds

class UserAgreementActivity : LanguageActivity() {
    /**
     * Assigned first thing in onCreate; the lifecycle overrides below read it, so they rely on
     * onCreate having run.
     */
    private lateinit var bind: BuyActivityAgreementLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = BuyActivityAgreementLayoutBinding.c(layoutInflater).also {
            setContentView(it.root)
        }
        StatusBarUtil.setImmersiveStatusBar(this, true)
        // A missing extra defaults to true, so a launch without the flag shows the agreement
        // rather than the privacy policy.
        val isAgree = intent.getBooleanExtra(UserAgreementActivity.TAG, true)
        onEvent(UserAgreementActivity.TAG, KV("isAgree", "$isAgree"))
        initMainBar(if (isAgree) StringIds.userAgreement else StringIds.privacyPolicy)

        /*用户协议与隐私协议*/
        val url =
            if (TextUtils.equals("com.thundershare.videorecx", packageName)) {
                if (isAgree) {
                    "http://www.recorder-vendor.example/end-user-license-agreement.html"
                } else {
                    "http://www.recorder-vendor.example/privacy.html"
                }
            } else {
                if (isAgree) {
                    "https://www.software-vendor.example/end-user-license-agreement.htm"
                } else {
                    "https://www.software-vendor.example/privacy.htm"
                }
            }
        // With the safe call, a null bind.b means no page is loaded and no error is raised.
        bind.b?.loadUrl(url)
    }

    companion object {
        private const val TAG = "UserAgreementActivity"

        @JvmStatic
        fun gotoAgree(context: Context, isAgree: Boolean) {
            val intent = Intent(context, UserAgreementActivity::class.java).apply {
                putExtra(TAG, isAgree)
            }
            context.startActivity(intent)
        }
    }

    fun initMainBar(@StringRes strId: Int) {
        initMainBar(getString(strId))
    }

    /**
     * Requires the current layout to contain both ids; the !! throws if either view is missing;
     * the first view acts as a back button.
     */
    fun initMainBar(text: String) {
        findViewById<View>(ViewIds.viewId2)!!.setOnClickListener { onBackPressed() }
        findViewById<TextView>(ViewIds.viewId17)!!.text = text
    }

    override fun onDestroy() {
        super.onDestroy()
        bind.b?.destroy()
    }

    override fun onPause() {
        super.onPause()
        bind.b?.onPause()
    }

    override fun onResume() {
        super.onResume()
        bind.b?.onResume()
    }
}
