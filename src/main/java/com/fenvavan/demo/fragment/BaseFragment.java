/*
 * Base for the demo's fragments that adds permission handling and a root-scoped view lookup. A
 * PermissionHelper is created in onViewCreated and cleared in onDestroyView; between those points
 * permission requests and their activity and permission results are forwarded to it, and outside
 * them the helper calls do nothing and checkPermission reports false. When the helper reports all
 * permissions granted, it calls the subclass's applyAllPermission.
 */
package com.fenvavan.demo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvavan.demo.utils.PermissionHelper;
import com.synerel.ad.AdListener;

abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Set by subclasses in onCreateView; findViewById searches only inside this view.
     */
    protected View mRoot;
    private PermissionHelper mPermissionHelper;

    /**
     * Returns null until mRoot is assigned, and the unchecked cast means a wrong T fails only
     * where the caller assigns the result.
     */
    public final <T extends View> T findViewById(@IdRes int id) {
        if (mRoot != null) {
            return (T) mRoot.findViewById(id);
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPermissionHelper = new PermissionHelper(getActivity());
        // The helper calls back applyAllPermission, so subclasses learn of a completed grant
        // without checking results themselves.
        mPermissionHelper.setOnApplyPermissionListener(this::applyAllPermission);
    }

    final void applyPermissions() {
        if (mPermissionHelper != null) {
            mPermissionHelper.applyPermissions();
        }
    }

    /**
     * @return 返回true， 表示全部权限都已申请通过了
     */
    final boolean checkPermission() {
        if (mPermissionHelper != null) {
            return mPermissionHelper.isAllRequestedPermissionGranted();
        }
        return false;
    }

    /**
     * 所有权限获取完毕的回调
     */
    abstract void applyAllPermission();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the helper here makes later permission calls no-ops instead of reaching a
        // helper that belongs to a destroyed view.
        mPermissionHelper = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    void watchAd(AdListener adListener) {
        // Calls the listener's close callback at once, so the action passed in runs synchronously
        // on this call.
        adListener.onAdClosed();
    }

}
