/*
 * Main screen with a two-page ViewPager (home at 0, mine at 1) kept in step with a bottom radio
 * group. The mine tab opens only when PermissionHelper reports every requested permission granted;
 * otherwise permissions are requested and the selection returns to home. Activity results and
 * permission results are routed to the fragment instances created in onCreate, mostly to whichever
 * page is visible. Request code 900 recreates the activity, and a fixed list of other codes hands
 * the result to the mine fragment and switches to it.
 */
package com.fenvavan.demo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.fenvavan.api.BaseActivity
import com.fenvavan.demo.adapter.MyPagerAdapter
import com.fenvavan.demo.databinding.ActivityMainBinding
import com.fenvavan.demo.fragment.HomeFragment
import com.fenvavan.demo.fragment.MineFragment
import com.fenvavan.demo.utils.PermissionHelper
import com.synerel.utils.EventUtils

class MainActivity : BaseActivity() {
    private lateinit var mBinding: ActivityMainBinding
    private var mMineFragment: MineFragment? = null
    private var mHomeFragment: HomeFragment? = null
    /**
     * Always forwards to the mine fragment and then shows page 1, whichever page was visible
     * before.
     */
    private fun onVideoExportPlay(
        context: Context, requestCode: Int, resultCode: Int, data: Intent?
    ) {
        if (mMineFragment != null) {
            mMineFragment!!.onActivityResult(requestCode, resultCode, data)
        }
        mBinding.mainVPager.setCurrentItem(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "onActivityResult: $requestCode>$resultCode>$data")
        // Code 553 is forwarded whatever the resultCode, but only to the visible page's fragment;
        // the other fragment never sees it.
        if (requestCode == 553) {
            when (mBinding.mainVPager.getCurrentItem()) {
                0 -> if (mHomeFragment != null) {
                    mHomeFragment!!.onActivityResult(requestCode, resultCode, data)
                }
                1 -> if (mMineFragment != null) {
                    mMineFragment!!.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else if (RESULT_OK == resultCode) {
            when (requestCode) {
                // Rebuilds the activity, which runs onCreate again and creates new fragment
                // instances.
                900 -> recreate()
                808,
                1001,
                1002,
                803,
                805,
                804,
                802,
                801 -> onVideoExportPlay(
                    this@MainActivity, requestCode, resultCode, data
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before the Log call in onActivityResult can use it.
        TAG = "MainActivity"
        mBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // Insertion order sets the page indices; the getCurrentItem branches elsewhere rely on
        // home being 0 and mine being 1.
        val list = ArrayList<Fragment>()
        EventUtils.onEvent(this@MainActivity, "MainActivity")
        mHomeFragment = HomeFragment.newInstance()
        mMineFragment = MineFragment.newInstance()
        list.add(mHomeFragment!!)
        list.add(mMineFragment!!)
        val tabTexts = arrayOf("home", "mine")
        val adapter = MyPagerAdapter(supportFragmentManager, tabTexts, list)
        mBinding.mainVPager.setAdapter(adapter)
        mBinding.mainVPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Keeps the radio group in step with swipes: page 1 checks rbMine, and any other page
            // checks rbHome.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    mBinding.rgMain.check(R.id.rbMine)
                } else {
                    mBinding.rgMain.check(R.id.rbHome)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        val radioGroup = findViewById<RadioGroup>(R.id.rgMain)!!
        val radioButtonHome = findViewById<View>(R.id.rbHome) as RadioButton
        radioButtonHome.setOnClickListener { mBinding.mainVPager.setCurrentItem(0) }
        // Marks home as checked on startup to match the pager's first page.
        radioButtonHome.setChecked(true)
        findViewById<View>(R.id.rbMine)!!.setOnClickListener { v ->
            val helper = PermissionHelper(this@MainActivity)
            // A new helper is built on every tap, so the permission check is repeated each time.
            if (helper.isAllRequestedPermissionGranted()) {
                mBinding.mainVPager.setCurrentItem(1)
            } else {
                // Request permissions and fall back to the home tab
                helper.applyPermissions()
                // The tapped button has already become checked, so home is re-checked 100 ms later
                // while the pager stays on its page.
                v.postDelayed({ radioGroup.check(R.id.rbHome) }, 100)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // After super, the application's initializeSdk runs on every permission result, granted or
        // not, before the result is forwarded to the visible page only.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (application as AppImpI).initializeSdk()
        when (mBinding.mainVPager.getCurrentItem()) {
            0 -> if (mHomeFragment != null) {
                mHomeFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
            1 -> if (mMineFragment != null) {
                mMineFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must be nulled after super, which is where the fragment state is written.
        super.onSaveInstanceState(outState)
        // Clears the saved fragment state
        outState.putParcelable("android:support:fragments", null)
    }
}
