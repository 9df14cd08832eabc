/*
 * A settings screen that shows the app version, the current language and the size of a temp-file
 * cache, and routes row taps to language choice, store rating, policy pages and cache clearing.
 * onCreate inflates the binding, fills the labels, measures the cache with initCache, then
 * attaches listeners with initListener, so mBinding must be set before either runs. A successful
 * language result sets nResultOk and recreates the screen. The flag is carried across recreation
 * in the instance state and reported as RESULT_OK on back.
 */
package com.fenvavan.demo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.fenvavan.demo.databinding.ActivitySettingLayoutBinding
import com.fenvavan.util.FileUtils
import com.ve.demo.UserAgreementActivity
import com.alvaza.base.lib.utils.CoreUtils
import com.synerel.ChangeLanguageHelper
import com.synerel.utils.EventUtils
import java.io.File

class SettingActivity : ExtBaseActivity() {

    companion object {

        private const val RC_LOGIN = 302

        private const val REQUEST_SIZE_CODE = 300
    }

    private lateinit var mBinding: ActivitySettingLayoutBinding
    /**
     * Total bytes under every path in cacheList, recomputed by initCache and used to decide
     * whether the clear dialog appears.
     */
    private var nCacheSize = 0L
    /**
     * Set once a language change succeeds; it makes onBackPressed report RESULT_OK to the caller.
     */
    private var nResultOk = false
    /**
     * Bundle key under which nResultOk survives recreate().
     */
    private val SAVE_KEY = "nResultOk"
    private val RC_VIP = 3000

    /**
     * Directories that are measured and cleared; initCache rebuilds it on every call.
     */
    private val cacheList: MutableList<String> = ArrayList()


    private fun formatSize(size: Double): String {
        // Integer truncation to whole MiB, e.g. 5,767,168 bytes / 1024 / 1024 = 5.5, which becomes
        // 5 and shows "5M"; anything under 1 MiB shows "0M".
        return (size / 1024 / 1024).toInt().toString() + "M"
    }

    /**
     * Recursively sums file lengths; listFiles returns null for a missing path or a plain file, so
     * those add 0 rather than the file's own length.
     */
    private fun getFolderSize(file: File?): Long {
        if (file == null) {
            return 0L
        }
        var size = 0L
        file.listFiles()?.forEach {
            size += if (it.isDirectory) getFolderSize(it) else it.length()
        }
        return size
    }

    private fun initCache() {
        // Clearing first keeps repeated calls after a cache clear from adding the path twice and
        // double-counting it.
        cacheList.clear()
        cacheList.add(FileUtils.getTempPath())
        nCacheSize = 0L
        cacheList.forEach {
            // Empty paths are skipped.
            if (!TextUtils.isEmpty(it)) {
                nCacheSize += getFolderSize(File(it))
            }
        }
        mBinding.configLayout.tvCacheValue.text = formatSize(nCacheSize.toDouble())
    }

    private fun onClearImp() {
        cacheList.forEach {
            val file = File(it)
            com.alvaza.base.lib.utils.FileUtils.deleteAll(file)
            // The directory is recreated empty so the temp path still exists after clearing;
            // initCache then recounts it.
            file.mkdirs()
        }
        initCache()
    }

    fun initListener() {
        mBinding.configLayout.configLanguageLayout?.setOnClickListener { onMConfigLanguageLayoutClicked() }
        mBinding.configLayout.configScoreLayout?.setOnClickListener { onMConfigScoreLayoutClicked() }
        mBinding.configLayout.configPrivacyPolicyLayout?.setOnClickListener { onMConfigPrivacyPolicyLayoutClicked() }
        mBinding.configLayout.configUserGreementLayout?.setOnClickListener { onMConfigUserGreementLayoutClicked() }
        mBinding.titleBar.ivLeft.setOnClickListener { onViewClicked() }
        mBinding.configLayout.configCacheLayout?.setOnClickListener { onCacheClicked() }
    }

    /**
     * Returns true only when getApplicationInfo finds the package; NameNotFoundException is logged
     * and yields false.
     */
    fun isInstallApp(context: Context, packageName: String?): Boolean {
        var packageInfo: ApplicationInfo? = null
        try {
            // 8192: also match packages that are uninstalled but still have data
            packageInfo = context.packageManager.getApplicationInfo(packageName!!, 8192)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        var isInstall = false
        if (packageInfo != null) {
            isInstall = true
        }
        return isInstall
    }

    /**
     * Opens the store details page for appPkg, pinned to marketPkg, or shows a toast when that
     * market app is absent; any exception from starting the activity is caught and logged.
     */
    fun launchAppDetail(appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            if (isInstallApp(this, marketPkg)) {
                val uri = Uri.parse("market://details?id=$appPkg")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                onToast(R.string.device_un_support_gp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LanguageActivityImp.REQUEST_LANGUAGE_CODE (800) is the request sent by onMConfigLanguageLayoutClicked; on success recreate()
     * rebuilds this screen so the newly chosen language takes effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == LanguageActivityImp.REQUEST_LANGUAGE_CODE) {
            nResultOk = true
            recreate()
        }
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        if (nResultOk) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    fun onCacheClicked() {
        // 102400 bytes is 100 KiB; at or below that, tapping the cache row does nothing.
        if (nCacheSize > 102400L) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.dialog_clear_cache))
            builder.setPositiveButton(
                R.string.dialog_clear_cache_pos
            ) { _, _ -> onClearImp() }
            builder.setNegativeButton(com.fenvavan.R.string.cancel, null)
            builder.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySettingLayoutBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        EventUtils.onEvent(this, "Setting")

        mBinding.tvAppVersion.text =  getString(R.string.current_app_version, CoreUtils.getVersionName(this))
        mBinding.titleBar.ivLeft.setImageResource(R.mipmap.main_back)
        mBinding.titleBar.ivLeft.setOnClickListener { onBackPressed() }
        val textView: TextView = findViewById(R.id.tvTitle)!!
        textView.setText(R.string.setting)
        val languages: Array<String> = resources.getStringArray(com.fenvavan.R.array.language)
        val index = ChangeLanguageHelper.getAppLanguage(this)
        // getAppLanguage's index selects the label, so it must line up with the order of the
        // language string array.
        mBinding.configLayout.tvLanguageValue.text = languages[index]
        // Both calls read mBinding, so they must come after inflation.
        initCache()
        initListener()
    }


    fun onMConfigLanguageLayoutClicked() {
        startActivityForResult(
            Intent(this, LanguageActivityImp::class.java),
            LanguageActivityImp.REQUEST_LANGUAGE_CODE
        )
    }

    fun onMConfigPrivacyPolicyLayoutClicked() {
        UserAgreementActivity.gotoAgree(this, false)
    }

    fun onMConfigScoreLayoutClicked() {
        val packageName: String = packageName
        // Rates this app by its own package id in the Google Play store app.
        launchAppDetail(packageName, "com.android.vending")
    }

    fun onMConfigUserGreementLayoutClicked() {
        UserAgreementActivity.gotoAgree(this, true)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the flag so that after recreate() a back press still returns RESULT_OK.
        nResultOk = savedInstanceState.getBoolean(SAVE_KEY)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVE_KEY, nResultOk)
        super.onSaveInstanceState(outState)
    }

    fun onViewClicked() {
        // The title bar's back arrow goes through the same path as the system back, so the result
        // is still reported.
        onBackPressed()
    }

}
