/*
 * Home screen of the demo: one button per audio function, each starting the SDK editor. A click
 * first checks permissions; if they are granted the action runs through watchAd, otherwise the
 * clicked id is kept in lastViewId and permissions are requested, and applyAllPermission replays
 * that click once they are granted. Audio extraction also needs the video permission set, checked
 * with its own PermissionHelper. A separate settings button opens SettingActivity for a result.
 */
package com.fenvavan.demo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenvavan.api.SdkEntry;
import com.fenvavan.demo.R;
import com.fenvavan.demo.SettingActivity;
import com.fenvavan.demo.utils.PermissionHelper;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the settings screen; it is started from the hosting activity, so the result
     * goes to the activity, not to this fragment.
     */
    public static final int RC_Setting = 900;
    private String TAG = "HomeFragment";
    private Button btnCrop, btnMerge, btnAudioExtraction, btnMixing, btnFormatConversion, btnSandhi,llStereoSeparation,llStereoSynthesis;

    /**
     * Id of the click waiting for permissions, or -1 when none is pending.
     */
    private int lastViewId = -1;

    /**
     * Must run after mRoot is set, since findViewById reads mRoot; before that every field would
     * be null and setOnClickListener would throw.
     */
    private void initBtn() {
        btnCrop = findViewById(R.id.btn_crop);
        btnMerge = findViewById(R.id.btn_merge);
        btnAudioExtraction = findViewById(R.id.btn_audio_extraction);
        btnMixing = findViewById(R.id.btn_mixing);
        btnFormatConversion = findViewById(R.id.btn_format_conversion);
        btnSandhi = findViewById(R.id.btn_sandhi);

        llStereoSeparation = findViewById(R.id.btnStereoSeparation);

        llStereoSynthesis = findViewById(R.id.btnStereoSynthesis);

        btnCrop.setOnClickListener(this);
        btnMerge.setOnClickListener(this);
        btnAudioExtraction.setOnClickListener(this);
        btnMixing.setOnClickListener(this);
        btnFormatConversion.setOnClickListener(this);
        btnSandhi.setOnClickListener(this);
        llStereoSeparation.setOnClickListener(this);
        llStereoSynthesis.setOnClickListener(this);
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Clearing first means only the latest click made without permission is replayed; an
        // earlier pending one is dropped.
        lastViewId = -1;
        if (checkPermission()) {
            watchAd(() -> onClickImp(v.getId()));
        } else {
            lastViewId = v.getId();
            applyPermissions();
        }
    }

    private void onClickImp(int viewId) {
        // The action can run after the fragment is detached, when getActivity() is null, so
        // nothing is started then.
        if (getActivity() == null) {
            return;
        }
        // Each button maps to a fixed code for SdkEntry.audioEdit; for example, btn_merge passes
        // 802 and btnStereoSynthesis passes 1002.
        if (viewId == R.id.btn_crop) {
            SdkEntry.audioEdit(getActivity(), 801);
        } else if (viewId == R.id.btn_merge) {
            SdkEntry.audioEdit(getActivity(), 802);
        } else if (viewId == R.id.btn_audio_extraction) {
            // A new helper, separate from the base class's, checks the video permission set; if it
            // is not granted, extraction starts from this helper's listener once the request
            // completes.
            PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            if (permissionHelper.isAllRequestedPermissionGranted(permissionHelper.mPermissionVideos)) {
                SdkEntry.audioExtraction(getActivity());
            } else {
                permissionHelper.setOnApplyPermissionListener(() -> SdkEntry.audioExtraction(getActivity()));
                permissionHelper.applyPermissions(permissionHelper.mPermissionVideos);
            }
        } else if (viewId == R.id.btn_mixing) {
            SdkEntry.audioEdit(getActivity(), 804);
        } else if (viewId == R.id.btn_format_conversion) {
            SdkEntry.audioEdit(getActivity(), 805);
        } else if (viewId == R.id.btn_sandhi) {
            SdkEntry.audioEdit(getActivity(), 808);
        }else if (viewId == R.id.btnStereoSeparation) {
            SdkEntry.audioEdit(getActivity(), 1001);
        }else if (viewId == R.id.btnStereoSynthesis) {
            SdkEntry.audioEdit(getActivity(), 1002);
        }
    }

    private void onSetting() {
        // Assumes the fragment is attached; getActivity() returning null here throws
        // NullPointerException.
        getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), RC_Setting);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.fragment_home_layout,
                container, false);
        initBtn();
        // The settings button bypasses the permission check and watchAd, opening settings
        // directly.
        mRoot.findViewById(R.id.btnSetting).setOnClickListener((v) -> onSetting());

        return mRoot;
    }

    @Override
    void applyAllPermission() {
        // Example: tapping btn_merge without permission stores its id; once permissions are
        // granted this calls onClickImp with it, which runs audioEdit with 802, then resets
        // lastViewId to -1 so the click does not replay twice.
        if (-1 != lastViewId) {
            onClickImp(lastViewId);
            lastViewId = -1;
        }
    }
}
