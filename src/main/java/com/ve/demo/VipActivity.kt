/*
 * Shows a purchase screen with monthly, yearly and one-time plans over a looping video, driven by
 * a VipViewModel. onCreate first fills prices from fixed defaults, then from product lists cached
 * in SharedPreferences, and only after that calls mViewModel.init. The observers registered in
 * initViewModel then replace prices, free-trial labels and owned states as billing results arrive,
 * and they write fresh product lists back to the cache. Which product onBuy sends to buyImp
 * depends on the checked radio button and on whether its row is enabled. Restoring opens the Play
 * Store subscription page, and onActivityResult re-checks VIP state when the user returns.
 */
package com.ve.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.buy.databinding.BuyActivityVipLayoutBinding
import com.ve.demo.model.SkuList
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.LogUtil
import com.alvaza.base.lib.utils.ParcelableUtils
import com.alvaza.base.lib.utils.StatusBarUtil
import com.synerel.FunctionManager
import com.synerel.Utils
import com.synerel.VipManager
import com.synerel.base.LanguageActivity
import res.ColorIds
import res.DrawableIds
import res.StringIds
import java.io.File
import java.util.ArrayList

class VipActivity : LanguageActivity() {

    /**
     * Assigned in onCreate before any other method runs; every helper assumes it is already set.
     */
    private lateinit var bind: BuyActivityVipLayoutBinding
    /**
     * Points to the "vipSkuList" file and stays null until onCreate, so writes go through safe
     * calls.
     */
    private var mPreferences: SharedPreferences? = null
    /**
     * Keys for serialized SkuList objects (subscriptions and the one-time item), read back in
     * onCreate to show last-known prices before billing answers.
     */
    private val KEY_SKU_LIST = "skuList"
    private val KEY_INAPP_LIST = "inAppList"

    /**
     * Comes from the video view's prepared callback and stays null until then, so mute taps before
     * preparation do nothing.
     */
    private var mediaPlayer: MediaPlayer? = null


    /**
     * Volume for both channels: 1.0 when audible, 0 when muted; onMuteClick decides which way to
     * toggle by comparing against 1.0.
     */
    private var factor = 1.0f

    /**
     * Created on first access through the activity-scoped provider, so the same instance and its
     * LiveData outlive configuration changes.
     */
    private val mViewModel: VipViewModel by lazy {
        ViewModelProvider(this).get(VipViewModel::class.java)
    }

    /**
     * Marks a product as already bought by showing its owned label, then disabling and unchecking
     * both its row and its radio button. onBuy needs an enabled row (or, for the forever item, an
     * enabled button), so an owned product can no longer be bought. Unknown ids are only logged.
     */
    private fun checkSkuSubStateUI(skuId: String) {
        LogUtil.i(TAG, "checkSkuSubStateUI: $skuId")
        when (skuId) {
            "pid_vlever_1_year" -> {
                bind.tvYearOwned.visibility = View.VISIBLE
                bind.llYear.isEnabled = false
                bind.rbYear.isEnabled = false
                bind.rbYear.isChecked = false
            }
            "vip_vlever_forever" -> {
                bind.tvForeverOwned.visibility = View.VISIBLE
                bind.llForever.isEnabled = false
                bind.rbForever.isEnabled = false
                bind.rbForever.isChecked = false
            }
            "pid_vlever_1_month" -> {
                bind.tvMonthOwned.visibility = View.VISIBLE
                bind.llMonth.isEnabled = false
                bind.rbMonth.isEnabled = false
                bind.rbMonth.isChecked = false
            }
            else -> {
                Log.e(TAG, "checkSkuSubStateUI: $skuId")
            }
        }
    }

    /**
     * Reads VipManager's flag on every call, so it must run again after an order or restore
     * changes that flag; the tip layout is hidden either way.
     */
    private fun checkVipUI() {
        bind.vipCenter.layoutTip.visibility = View.GONE
        if (VipManager.getInstance().isVip) {
            bind.layoutPurchase.visibility = View.GONE
            bind.vipCenter.layoutVipInfo.visibility = View.VISIBLE
        } else {
            bind.layoutPurchase.visibility = View.VISIBLE
            bind.vipCenter.layoutVipInfo.visibility = View.GONE
        }
    }

    /**
     * Sets the trial labels from FunctionManager's cached subscription history. When that history
     * is null or empty, it queries instead, and the mLiveListHistoryRecord observer sets the
     * labels once the query returns.
     */
    private fun freshFreeState() {
        val listHistory = FunctionManager.getInstance().getPurchaseHistoryAsyncSubs()
        LogUtil.i(TAG, "freshFreeState: $listHistory")
        if (null != listHistory && listHistory.isNotEmpty()) {
            bind.tvMonthFree.visibility =
                if (mViewModel.enableItemFree(listHistory, "pid_vlever_1_month")) View.VISIBLE else View.GONE
            bind.tvYearFree.visibility =
                if (mViewModel.enableItemFree(listHistory, "pid_vlever_1_year")) View.VISIBLE else View.GONE
        } else {
            mViewModel.queryPurchaseHistoryAsyncSubs()
        }
    }

    /**
     * Each row and its radio button share one handler, so a tap anywhere in the row selects it.
     * The mute button only appears from API 26, matching the audio setup in initPlayer.
     */
    private fun initListener() {
        bind.btnBuy.setOnClickListener { onBuy() }

        bind.btnBack.setOnClickListener { onBackPressed() }

        bind.rbYear.setOnClickListener { setChecked(bind.rbYear) }
        bind.llYear.setOnClickListener { setChecked(bind.rbYear) }

        bind.rbMonth.setOnClickListener { setChecked(bind.rbMonth) }
        bind.llMonth.setOnClickListener { setChecked(bind.rbMonth) }

        bind.rbForever.setOnClickListener { setChecked(bind.rbForever) }
        bind.llForever.setOnClickListener { setChecked(bind.rbForever) }

        if (Build.VERSION.SDK_INT >= 26) {
            bind.ivMute.visibility = View.VISIBLE
            bind.ivMute.setOnClickListener { onMuteClick() }
        }else{
            bind.ivMute.visibility = View.GONE
        }
    }

    private fun initPlayer() {
        // The video view needs a file path, so the asset is copied into the cache once and later
        // launches reuse that copy.
        val file = File(cacheDir, "vip.mp4")
        val path = file.absolutePath
        if (!file.exists()) {
            CoreUtils.assetRes2File(assets, "vip.mp4", path)
        }

        // VideoView.setAudioAttributes exists only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            val builder = AudioAttributes.Builder()
            builder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            bind.videoView.setAudioAttributes(builder.build())
        }
        bind.videoView.setOnPreparedListener { mp ->
            LogUtil.e(TAG, "onPrepared: " + mp?.duration)
            mediaPlayer = mp
        }
        // Loops the video by rewinding and restarting it on completion.
        bind.videoView.setOnCompletionListener {
            bind.videoView.seekTo(0)
            bind.videoView.start()
        }
        bind.videoView.setVideoPath(path)
        bind.videoView.setOnClickListener {
            if (bind.videoView.isPlaying) {
                bind.videoView.pause()
            } else {
                bind.videoView.start()
            }
        }
    }

    private fun initViewModel() {
        // Any value other than 0, null included, is reported as an error; the buy button is
        // disabled whatever the value.
        mViewModel.mLiveGPlayError.observe(this) {
            if (null == it || 0 != it){
                onGPlayError(it)
            }
            bind.btnBuy?.isEnabled = false
        }
        mViewModel.mLiveGPlayDisconnected.observe(this) {
            onGPlayTimeout()
            bind.btnBuy?.isEnabled = false
        }
        // When the feature state changes, both the trial labels and the purchase/VIP layouts are
        // refreshed.
        mViewModel.mLiveFeature.observe(this) {
            freshFreeState()
            checkVipUI()
        }

        // Each product detail is wrapped in a SkuInfo, shown, and serialized into preferences so
        // the next launch shows these prices early. A null list is treated like a timeout and
        // blocks buying.
        mViewModel.mLiveListProductDetails.observe(this) { listProductDetails ->
            LogUtil.i(TAG, "mLiveListProductDetails: $listProductDetails")
            if (null != listProductDetails) {
                val list = ArrayList<SkuList.SkuInfo>()
                for (item in listProductDetails) {
                    list.add(SkuList.SkuInfo(item))
                }
                updateSkuUI(list)
                freshFreeState()
                mPreferences?.edit()
                    ?.putString(KEY_SKU_LIST, ParcelableUtils.toParcelStr(SkuList(list)))
                    ?.apply()
            } else {
                onGPlayTimeout()
                bind.btnBuy?.isEnabled = false
            }
        }
        // The single one-time product is shown and cached the same way; a null value leaves the
        // screen unchanged.
        mViewModel.mLiveInApp.observe(this) {
            LogUtil.i(TAG, "onSuccess: $it")
            if (null != it) {
                val list = ArrayList<SkuList.SkuInfo>()
                list.add(SkuList.SkuInfo(it))
                updateInAppUI(list)
                val sl = SkuList(list)
                mPreferences?.edit()?.putString(KEY_INAPP_LIST, ParcelableUtils.toParcelStr(sl))?.apply()
            }
        }

        // With no history record, neither trial counts as used, so both free labels show;
        // otherwise enableItemFree decides for each subscription.
        mViewModel.mLiveListHistoryRecord.observe(this) {
            if (it.isNullOrEmpty()) {
                bind.tvMonthFree?.visibility = View.VISIBLE
                bind.tvYearFree?.visibility = View.VISIBLE
            } else {
                bind.tvMonthFree?.visibility =
                    if (mViewModel.enableItemFree(it, "pid_vlever_1_month")) View.VISIBLE else View.GONE
                bind.tvYearFree?.visibility =
                    if (mViewModel.enableItemFree(it, "pid_vlever_1_year")) View.VISIBLE else View.GONE
            }
        }
        mViewModel.mLivePurchasedSkuId.observe(this) {
            checkSkuSubStateUI(it)
        }
        // After a successful order the layout is refreshed, RESULT_OK is returned to the caller
        // and the screen closes.
        mViewModel.mLiveOrderSuccess.observe(this) {
            checkVipUI()
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
        // ITEM_ALREADY_OWNED gets its own message; every other code, or null, gets the generic
        // failure text.
        mViewModel.mLiveOrderFailed.observe(this) {
            if (null != it && BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == it) {
                onToast(StringIds.alreadyOwned)
            } else {
                onToast(StringIds.orderFailed)
            }
        }
    }

    /**
     * Builds the agreement text from a string resource split by '|'. The first part opens the
     * agreement with false and the second with true; for non-VIP users a third part calls
     * onRestore. For VIP users the text is cut at the last '|', so only two parts remain and no
     * restore link appears.
     */
    private fun initVipMsg() {
        val strAgree = getString(StringIds.vipAgreement)
        val vip = VipManager.getInstance().isVip
        val msg = if (vip) {
            strAgree.substring(0, strAgree.lastIndexOf("|"))
        } else {
            strAgree
        }
        // Each segment between '|' separators becomes a clickable link
        val p1E = msg.indexOf("|")
        val color = ContextCompat.getColor(this, ColorIds.vipLink)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                UserAgreementActivity.gotoAgree(this@VipActivity, false)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }

        // Each span ends one character before its '|' and the next starts just after it. For
        // example, for "Terms |Privacy |Restore", p1E is 6 and p2E is 15, so the spans cover 0..5,
        // 7..14 and 16 to the end.
        val spannableString = SpannableString(msg).apply {
            setSpan(clickableSpan, 0, p1E - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // In the trimmed VIP text no third part follows, so the second link runs to the end.
        if (vip) {
            val clickableSpan2 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserAgreementActivity.gotoAgree(this@VipActivity, true)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }
            spannableString.setSpan(
                clickableSpan2,
                p1E + 1,
                msg.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            // Finds the second separator, searching after the first one.
            val p2E = msg.indexOf("|", p1E + 1)
            val clickableSpan2 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserAgreementActivity.gotoAgree(this@VipActivity, true)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }

            spannableString.setSpan(clickableSpan2, p1E + 1, p2E - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val clickableSpan3 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onRestore()
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }

            spannableString.setSpan(clickableSpan3, p2E + 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        bind.tvVipMsg.text = spannableString
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
        bind.tvVipMsg?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Checks year, then month, then forever, and the first checked option that is enabled wins.
     * For the forever option, the radio button's enabled state is checked instead of the row's. If
     * nothing qualifies, a prompt asks the user to pick a product.
     */
    private fun onBuy() {
        val productId = when {
            bind.llYear.isEnabled && bind.rbYear.isChecked ->
                "pid_vlever_1_year"
            bind.llMonth.isEnabled && bind.rbMonth.isChecked ->
                "pid_vlever_1_month"
            bind.rbForever.isEnabled && bind.rbForever.isChecked ->
                "vip_vlever_forever"
            else -> ""
        }
        if (!TextUtils.isEmpty(productId)) {
            mViewModel.buyImp(productId)
        } else {
            onToast(StringIds.selectProduct)
        }
    }

    private fun onMute() {
        factor = 0f
        bind.ivMute?.setImageResource(DrawableIds.volumeOff)
        mediaPlayer?.setVolume(factor, factor)
    }

    /**
     * Does nothing until the player is prepared. The final setVolume applies whichever factor the
     * toggle left behind.
     */
    private fun onMuteClick() {
        mediaPlayer?.apply{
            if (factor == 1.0f){
                onMute()
            } else {
                factor = 1.0f
                bind.ivMute?.setImageResource(DrawableIds.volumeOn)
            }
            setVolume(factor, factor)
        }
    }

    /**
     * 恢复订阅
     */
    private val RC_RESTORE = 999
    /**
     * Asks the ViewModel for purchase history. On OK with records, it opens the Play Store page
     * for the first product of the first record; on OK with none, it says there is no history;
     * other codes show a failure. A false return also shows a failure, and a null return shows
     * nothing.
     */
    internal fun onRestore() {
        mViewModel.onRestore { bri, purchaseHistoryRecords ->
            LogUtil.i(
                TAG,
                "onRestore: " + bri.responseCode + " >" + purchaseHistoryRecords
            )
            if (bri.responseCode == BillingClient.BillingResponseCode.OK) {
                if (null != purchaseHistoryRecords && purchaseHistoryRecords.size > 0) {
                    if (purchaseHistoryRecords[0].skus.isNotEmpty()) {
                        restoreImp(purchaseHistoryRecords[0].skus[0])
                    }
                } else {
                    onToast(getString(StringIds.noPurchaseHistory))
                }
            } else {
                onToast(StringIds.restoreFailed)
            }
        }?.also {
            if (!it) {
                onToast(StringIds.restoreFailed)
            }
        }
    }

    private fun onToast(strId: Int) {
        onToast(getString(strId))
    }

    /**
     * Used when no product id is known. The deep link below instead has the product id and this
     * app's package filled in by String.format.
     */
    private val PLAY_STORE_SUBSCRIPTION_URL =
        "https://play.google.com/store/account/subscriptions"

    private val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL =
        "https://play.google.com/store/account/subscriptions?sku=%s&package=%s"

    /**
     * The intent is pinned to the Play Store package and started with RC_RESTORE, so
     * onActivityResult re-checks status on return. If the launch throws, for example because the
     * store is missing, the exception is only printed.
     */
    private fun restoreImp(sku: String?) {
        val url = sku?.let {
            String.format(
                PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL,
                it,
                packageName
            )
        } ?: PLAY_STORE_SUBSCRIPTION_URL
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            `package` = "com.android.vending"
        }
        try {
            startActivityForResult(intent, RC_RESTORE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selection is kept exclusive by hand across the three rows, and each row's own checked state
     * is updated along with its radio button.
     */
    private fun setChecked(rb: RadioButton) {
        bind.rbYear.isChecked = rb == bind.rbYear
        bind.llYear.isChecked = rb == bind.rbYear

        bind.rbMonth.isChecked = rb == bind.rbMonth
        bind.llMonth.isChecked = rb == bind.rbMonth

        bind.rbForever.isChecked = rb == bind.rbForever
        bind.llForever.isChecked = rb == bind.rbForever
    }

    /**
     * Only the "vip_vlever_forever" entry is used: its row is enabled and both price labels get
     * the original price, but the row becomes visible only when VipManager.enableAllSku is set.
     */
    private fun updateInAppUI(list: List<SkuList.SkuInfo>?) {
        if (null == list) return
        for (item in list) {
            Log.i(TAG, "updateInAppUI: item: $item")
            if ("vip_vlever_forever" == item.sku) {
                bind.llForever.isEnabled = true
                bind.tvForeverPrice.text = getString(
                    StringIds.priceForever,
                    item.originalPrice
                )
                bind.tvForeverPriceAlt.text = getString(
                    StringIds.priceForever,
                    item.originalPrice
                )
                if (VipManager.enableAllSku)
                    bind.llForever.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The month row becomes visible as soon as it has a price, while the year row needs
     * VipManager.enableAllSku; unexpected product ids are logged.
     */
    private fun updateSkuUI(list: List<SkuList.SkuInfo>?) {
        if (null == list) return
        for (item in list) {
            LogUtil.i(TAG, "updateSkuUI: $item")
            if ("pid_vlever_1_month" == item.sku) {
                bind.tvMonthPrice.text = getString(
                    StringIds.priceMonth,
                    item.originalPrice
                )
                bind.tvMonthPriceAlt.text = getString(
                    StringIds.priceMonth,
                    item.originalPrice
                )
                bind.llMonth.visibility = View.VISIBLE
            } else if ("pid_vlever_1_year" == item.sku) {
                bind.tvYearPrice.text = getString(
                    StringIds.priceYear,
                    item.originalPrice
                )
                if (VipManager.enableAllSku)
                    bind.llYear.visibility = View.VISIBLE
            } else {
                Log.e(TAG, "updateSkuUI: ${item.sku}")
            }
        }
    }

    /**
     * On return from the Play Store, subscription state and the agreement text are rebuilt. If the
     * user is now VIP, the screen reports success and closes with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_RESTORE) {
            mViewModel.checkSubedUI()
            initVipMsg()
            checkVipUI()
            if (VipManager.getInstance().isVip) {
                onToast(StringIds.restoreSucceeded)
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = BuyActivityVipLayoutBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // Observers are registered here, before mViewModel.init is called further down.
        initViewModel()

        // The immersive status bar is skipped for one specific package name only.
        if (!TextUtils.equals(
                "com.gilisoft.screenrecorder",
                packageName
            )
        ) {
            StatusBarUtil.setImmersiveStatusBar(
                this,
                true
            )
        }

        // Cached lists may be missing, so the parsed objects are applied through safe calls below.
        mPreferences = getSharedPreferences("vipSkuList", Context.MODE_PRIVATE)
        val creator: Parcelable.Creator<SkuList> = SkuList.CREATOR
        val parcelable = ParcelableUtils.toParcelObj(mPreferences?.getString(KEY_SKU_LIST, ""), creator)
        val psInApp = ParcelableUtils.toParcelObj(mPreferences?.getString(KEY_INAPP_LIST, ""), creator)

        // Any log call made before this assignment sees TAG's earlier value.
        TAG = "VipActivity"


        initPlayer()
        // A null result means Google Play is usable; otherwise the returned object closes this
        // activity when it is dismissed.
        val strError = Utils.isSupportGooglePlay(this)
        if (strError == null) {
            bind.videoView?.start()
        }

        // All rows start hidden and are shown only once a price for them is applied.
        bind.llMonth.visibility = View.GONE
        bind.llYear.visibility = View.GONE
        bind.llForever.visibility = View.GONE
        if (strError != null) {
            bind.vipCenter.layoutVipInfo.visibility = View.GONE
            strError.setOnDismissListener { finish() }
        } else {
            // Placeholder prices, overwritten by cached and then live values.
            bind.tvMonthPrice.text = getString(StringIds.priceMonth, "10")
            bind.tvMonthPriceAlt.text = getString(StringIds.priceMonth, "10")
            bind.tvYearPrice.text = getString(StringIds.priceYear, "99")
            bind.tvForeverPrice.text = getString(StringIds.priceForever, "100")
            bind.tvForeverPriceAlt.text = getString(StringIds.priceForever, "100")
            checkVipUI()
            parcelable?.list?.apply { updateSkuUI(this) }
            psInApp?.list?.apply { updateInAppUI(this) }
            mViewModel.init(this)
            initVipMsg()
        }

        initListener()
    }

    /**
     * Releases the video view's player when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        bind.videoView?.stopPlayback()
    }

    /**
     * Remembers whether the video was playing at pause, so onResume restarts it only in that case.
     */
    private var nLastIsPlaying = false
    override fun onPause() {
        super.onPause()
        nLastIsPlaying = bind.videoView.isPlaying
        if (nLastIsPlaying) {
            bind.videoView.pause()
        }
    }

    /**
     * Playback resumes only if it was running when the activity paused.
     */
    override fun onResume() {
        super.onResume()
        if (nLastIsPlaying){ bind.videoView?.start() }
    }

    private fun onToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
