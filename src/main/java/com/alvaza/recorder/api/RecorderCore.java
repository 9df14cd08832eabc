/*
 * Exposes the recorder as static calls that forward to the shared RecorderManager.getInstance()
 * singleton, or to CameraUtils for slow-motion queries. RecorderCore declares only constants, so
 * recording state, callbacks, effects and settings reached through it live in that singleton and
 * are shared by every caller. A few methods do work of their own before delegating: startRecord
 * rejects unsupported format strings, setRecordTime turns milliseconds into seconds,
 * setAudioNsLevel range-checks against getAudioNsMaxLevel, and enableBeauty with a skin type
 * switches beauty on first. The many overloads mostly fill in default arguments and funnel into a
 * single manager call.
 */
package com.alvaza.recorder.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;

import java.util.List;

import app.shot.CameraUtils;

/**
 * 录制入口类
 */
public final class RecorderCore {

    public static final int BASE_FILTER_ID_COLD = 3;
    public static final int BASE_FILTER_ID_GRAY = 1;
    public static final int BASE_FILTER_ID_NORMAL = 0;
    public static final int BASE_FILTER_ID_SEPIA = 2;
    public static final int BASE_FILTER_ID_WARM = 4;
    public static final int CUSTOM_ACV_FILTER_ID_START = 111;
    public static final int RECORDER_SOURCE_TYPE_CAMERA = 0;
    public static final int RECORDER_SOURCE_TYPE_CUSTOM = 2;

    /**
     * 继续录制
     *
     * @return 状态码
     */
    public static int continueRecord() {
        return RecorderManager.getInstance().getFrameRate();
    }

    /**
     * 设置查找表滤镜
     *
     * @param path
     * @deprecated 该方法已经过期
     */
    @Deprecated
    public static void setLookupFilter(String path) {
        RecorderManager.getInstance().setOutputPath(path);
    }

    /**
     * 图像纹理回调
     *
     * @param textureCallBack {@link IRecorderTextureCallBack} 回调
     * @deprecated 该方法已经过期
     * @see #setTextureCallBack(IRecorderTextureCallBack, boolean)
     */
    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack textureCallBack) {
        // Keeps manualPrepareRecord true, the same default the one-argument
        // setCameraExtraDrawListener uses.
        setTextureCallBack(textureCallBack, true);
    }

    /**
     * 已过期，调用无效果
     *
     * @param name   Description content name
     * @param folder folder Description resource file location
     * @param value  Set the size of the effect
     * @see #registerColorEffect(Context, String)
     * @deprecated 该方法已经过期
     */
    @Deprecated
    public static void setColorEffect(String name, String folder, double value) {
    }

    /**
     * 已过期，调用无效果
     *
     * @param name   The description file name
     * @param folder The Description stored folder
     * @param value  Description of the application intensity
     * @deprecated 该方法已经过期
     */
    @Deprecated
    public static void setLookupFilter(String name, String folder, double value) {
    }

    /**
     * 设置麦克风系数
     *
     * @param level 系数
     * @return true 设置成功
     */
    public static boolean setMicFactor(int level) {
        return RecorderManager.getInstance().setBeautyLevel(level);
    }

    /**
     * 设置录制信息回调
     *
     * @param infoCallBack IRecorderInfoCallBack
     */
    public static void setInfoCallback(IRecorderInfoCallBack infoCallBack) {
        RecorderManager.getInstance().setInfoCallBack(infoCallBack);
    }

    /**
     * 预览数据回调
     *
     * @param callBack
     */
    public static void setPreviewCallBack(IRecorderPreivewCallBack callBack) {
        RecorderManager.getInstance().setPreviewCallBack(callBack);
    }

    /**
     * 参数配置
     *
     * @param config 录制配置信息
     */
    public static void setRecorderConfig(RecorderConfig config) {
        // RecorderConfig setters only change fields of the config object; their values reach the
        // recorder through this call.
        RecorderManager.getInstance().applyConfig(config);
    }

    /**
     * 设置录制时长
     *
     * @param durationMS 录制时长（毫秒）
     */
    public static void setRecordTime(int durationMS) {
        // Divides by 1000.f so the fraction survives: 1500 ms becomes 1.5 seconds, where integer
        // division would have given 1.
        RecorderManager.getInstance().setDurationSeconds(durationMS / 1000.f);
    }

    /**
     * 设置录制时长
     *
     * @param durationSecond 录制时长（秒）
     */
    public static void setRecordTime(float durationSecond) {
        // Seconds are passed unchanged; the int overload converts milliseconds into this form.
        RecorderManager.getInstance().setDurationSeconds(durationSecond);
    }

    public static long getShotPts() {
        // Reads the manager's public timestamp field directly rather than through a method.
        return RecorderManager.getInstance().timestamp;
    }

    /**
     * 是否锁定自动曝光
     *
     * @return
     */
    public static boolean getAutoExposureLock() {
        return RecorderManager.getInstance().isZoomSupported();
    }

    @Deprecated
    public static boolean getAutoWhiteBalanceLock() {
        return RecorderManager.getInstance().isFocusSupported();
    }

    /**
     * @return 相机素材
     */
    public static MediaObject getCameraMedia() {
        return RecorderManager.getInstance().getMediaObject();
    }

    /**
     * 相机方向
     *
     * @return
     */
    public static int getCameraOrientation() {
        return RecorderManager.getInstance().getVideoIndex();
    }

    /**
     * 当前曝光补偿
     *
     * @return
     */
    public static int getExposureCompensation() {
        return RecorderManager.getInstance().getExposureCompensation2();
    }

    /**
     * 当前白平衡
     *
     * @return
     */
    public static int getWhiteBalance() {
        return RecorderManager.getInstance().getCameraId();
    }

    /**
     * 曝光补偿范围
     *
     * @return
     */
    public static Range<Integer> getExposureCompensationRange() {
        return RecorderManager.getInstance().getFpsRange();
    }

    /**
     * 滤镜强度
     */
    public static float getFilterValue() {
        return RecorderManager.getInstance().getVolume();
    }

    /**
     * 闪光灯是否为模式2（{@link #setFlashMode(boolean)} 传入true时的模式）
     */
    public static boolean getFlashMode() {
        return 2 == RecorderManager.getInstance().getFilterLevel();
    }

    /**
     * Get a list of supported color effects
     *
     * @return Returns the current list of supported color effects
     * @deprecated 该方法已经过期
     */
    @Deprecated
    public static List<String> getSupportedColorEffects() {
        return RecorderManager.getInstance().getEffectListOrNull();
    }

    /**
     * Returns the currently supported flash modes
     *
     * @return Current flash modes
     */
    public static int[] getSupportedFlashModes() {
        return RecorderManager.getInstance().getOutputSize();
    }
    /**
     * 支持的白平衡
     *
     * @return
     */
    public static int[] getSupportedWhiteBalance() {
        return RecorderManager.getInstance().getPreviewSize();
    }

    /**
     * 获取水印
     *
     * @return
     */
    public static Watermark getWatermark() {
        return RecorderManager.getInstance().getWatermark();
    }

    /**
     * 设置水印
     *
     * @param watermark
     */
    public static void setWatermark(Watermark watermark) {
        RecorderManager.getInstance().setWatermark(watermark);
    }

    /**
     * 设置方向
     *
     * @param value
     */
    public static void setOrientation(int value) {
        RecorderManager.getInstance().setCameraFacing(value);
    }

    public static void unableOrientation() {
        RecorderManager.getInstance().setAutoFocus(false);
    }

    /**
     * 是否前置摄像头
     *
     * @return true 前置
     */
    public static boolean isFaceFront() {
        return RecorderManager.getInstance().isRecordingPaused();
    }

    /**
     * 是否启用混音
     *
     * @return
     */
    public static boolean isEnableMixAudio() {
            return RecorderManager.getInstance().isAudioEnabled();
    }

    public static boolean startRecord(String path) {
        // Passes an empty format, which the format check accepts, and speed 1.0.
        return startRecord(path, "", 1.0);
    }

    /**
     * 开始录制
     *
     * @param path   录制存放的临时文件,文件夹+加录制文件名
     * @param format 音频格式（mp4或m4a，可为空）
     * @param speed  速度
     * @return 格式不支持时返回false
     */
    public static boolean startRecord(String path, String format, double speed) {
        // A format passes when TextUtils.isEmpty reports it null or empty, or when it ends with
        // mp4 or m4a. endsWith is case-sensitive, so "MP4" fails, while "clip.mp4" passes because
        // only the suffix is checked. Example: "aac" fails, so the method logs and returns false
        // without calling the manager.
        if(!(TextUtils.isEmpty(format)
                || format.endsWith("mp4")
                || format.endsWith("m4a"))){
            Log.e("RecorderCore","Audio format not support.");
            return false;
        }
        // Reached only after the check, so true means the format passed and the request was
        // forwarded to startRecording.
        RecorderManager.getInstance().startRecording(path, format, speed);
        return true;
    }

    public static int pauseRecord() {
        return  RecorderManager.getInstance().getZoom();
    }

    /**
     * 停止录制
     */
    public static void stopRecord() {
        RecorderManager.getInstance().stopRecording();
    }

    /**
     * 停止录制
     */
    public static void stopRecord(boolean isContinue) {
        if(isContinue){
            RecorderManager.getInstance().isCapturing();
        }
        RecorderManager.getInstance().stopRecording();
    }

    public static boolean switchCamera() {
        return RecorderManager.getInstance().isFlashEnabled();
    }

    /**
     * 释放资源
     */
    @Deprecated
    public static void onDestory() {
        // Deprecated alias that runs cleanUp, which calls the manager's reset.
        cleanUp();
    }

    /**
     * Clears AE fragments first, passing poweroff through, then runs clearFilterEffects,
     * clearMediaObjects, clearBlendEffects and clearMusic in that order. Each boolean result is
     * discarded, so the caller gets no report of what was removed; clearParticleEffects is not
     * among the calls.
     */
    public static void clearAllResource(boolean poweroff) {
        RecorderManager.getInstance().clearAEFragments(poweroff);
        clearFilterEffects();
        clearMediaObjects();
        clearBlendEffects();
        clearMusic();
    }


    public static void clearAllResource() {
        // Uses poweroff false, as clearAEFragments() also does.
        clearAllResource(false);
    }

    public static void enableBeauty(boolean enable) {
        RecorderManager.getInstance().setBeautifyEnabled(enable);
    }

    public static void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        RecorderManager.getInstance().setFaceAdjustment(faceAdjustment);
    }

    public static void enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra adjustment) {
        RecorderManager.getInstance().setFaceAdjustmentExtra(adjustment);
    }

    public static void enableMixAudio(boolean enable) {
        RecorderManager.getInstance().setAudioEnabled(enable);
    }

    public static boolean isBeautyEnabled() {
        return RecorderManager.getInstance().isBeautifyEnabled();
    }

    public static boolean isAutoExposureLockSupported() {
        return RecorderManager.getInstance().isPreviewing();
    }

    /**
     * 开始获取编码数据
     *
     * @param pbo 编码数据回调
     */
    public static void startPeekRecord(final IRecorderEncodeDataCallBack pbo) {
        // Only registers pbo with the manager through setEncodeCallBack and returns nothing.
        RecorderManager.getInstance().setEncodeCallBack(pbo);
    }

    /**
     * 是否静音
     *
     * @return
     */
    public static boolean isMute() {
        return RecorderManager.getInstance().isMute();
    }

    public static boolean isPausing() {
        return RecorderManager.getInstance().isAudioRecording();
    }

    /**
     * 判断是否准备好录制（prepare）
     *
     * @return true 准备好;否则没有准备好
     */
    public static boolean isPreparing() {
        return RecorderManager.getInstance().isSoundEnabled();
    }

    /**
     * 是否注册OSD（已过期，可忽略）
     *
     * @return true = owns the osd; otherwise no register
     */
    @Deprecated
    public static boolean isRegistedOsd() {
        return RecorderManager.getInstance().hasOsd();
    }

    /**
     * 判断是否录制中
     *
     * @return
     */
    public static boolean isRecording() {
        return RecorderManager.getInstance().isRecording();
    }

    public static boolean isSupportSlowMotion(Context context, boolean isFacingFront, int mode, Size size) {
        // Bypasses RecorderManager and asks CameraUtils directly with the given context, facing,
        // mode and size.
        return CameraUtils.supportsHighSpeed(context, isFacingFront, mode, size);

    }

    /**
     * 注册OSD
     * 已过期，可忽略
     * @param osd
     */
    @Deprecated
    public static void registerOSD(OSDBuilder osd) {
        RecorderManager.getInstance().setOsdBuilder(osd);
    }

    @Deprecated
    public static String registerColorEffect(Context context, String path) {
        return RecorderManager.getInstance().resolvePath(context, path);
    }

    @Deprecated
    public static boolean unregisterAllColorEffect() {
        return RecorderManager.getInstance().clearPathCache();
    }

    @Deprecated
    public static boolean unregisterColorEffect(String name) {
        return RecorderManager.getInstance().removePath(name);
    }

    public static void setAudioFilter(MusicFilterType filterType) {
        // A null filterType is not forwarded, so that call leaves the manager untouched.
        if (null != filterType)
            RecorderManager.getInstance().setMusicFilter(filterType);
    }

    public static int getAudioNsMaxLevel() {
        // Fixed upper bound that setAudioNsLevel checks against, so levels 0 to 3 get past that
        // check.
        return 3;
    }

    public static void setToneList(List<VisualFilterConfig> toneList) {
        RecorderManager.getInstance().setEffectList(toneList);
    }

    public static List<SlowMotionBean> getSlowMotionList(Context context) {
        // Comes straight from CameraUtils; each entry holds a facing flag, an fps and a preview
        // size.
        return CameraUtils.getSlowMotionList(context);
    }

    @Deprecated
    public static boolean isSupportBeautify() {
        return RecorderManager.getInstance().isApiSupported();
    }

    public static boolean applyZoom(float scale) {
        return RecorderManager.getInstance().setZoom(scale);
    }

    public static void cameraAutoFocus() {
        RecorderManager.getInstance().stopPreview();
    }

    public static void cameraFocus(int x, int y, AutoFocusCallback callback) {
        // Passes false as the last flag of focusAt; cameraFocusLock passes true, which is the only
        // difference between the two paths.
        RecorderManager.getInstance().focusAt(x, y, callback, false);
    }

    public static void cameraFocusLock(int x, int y) {
        // Forwards a null callback to the three-argument form.
        cameraFocusLock(x, y, null);
    }

    public static void cameraFocusLock(int x, int y, AutoFocusCallback callback) {
        RecorderManager.getInstance().focusAt(x, y, callback, true);
    }

    public static int apiIsRDEncyptVideo(String path) {
        return RecorderManager.getInstance().checkEncrypted(path);
    }

    public static int apiRDVideoEncypt(String path) {
        return RecorderManager.getInstance().encryptVideo(path);
    }

    public static boolean initialize(Context ctx, String appId, String key, String license) {
        // The licence is the internal key; the cache lives in the app's cache folder, and the
        // effect libraries are loaded.
        return RecorderCore.initialize(ctx, appId, key, license, ctx.getCacheDir().getPath(), false);
    }

    /**
     * 初始化录制
     *
     * @param ctx           上下文
     * @param appId         appId
     * @param key           密钥
     * @param internalKey   other licence
     * @param cacheDir      cache folder
     * @param disableEffect skips loading the effect libraries (CoreHelper has loaded them)
     * @return 是否成功
     */

    public static boolean initialize(Context ctx, String appId, String key, String internalKey, String cacheDir, boolean disableEffect) {
        // The arguments reach init in the order ctx, appId, key, cacheDir, internalKey,
        // disableEffect, which differs from this method's own parameter order.
        return RecorderManager.getInstance().init(ctx, appId, key, cacheDir, internalKey, disableEffect);
    }

    /**
     * 准备录制
     *
     * @param view             绘制渲染View
     * @param recorderCallBack 录制回调
     */

    public static void prepare(ViewGroup view, IRecorderCallBack recorderCallBack) {
        // Defaults isOnlyPreview to false.
        RecorderCore.prepare(view, false, recorderCallBack);
    }

    public static void prepare(ViewGroup renderView, boolean isOnlyPreview, IRecorderCallBack recorderCallBack) {
        RecorderManager.getInstance().attachTo(renderView, isOnlyPreview, recorderCallBack);
    }

    /**
     * 重置初始化状态
     */
    public static void resetPrepared() {
        // Goes through the manager's release, while cleanUp goes through reset.
        RecorderManager.getInstance().release();
    }

    /**
     * 在渲染线程中执行
     *
     * @param runnable 任务
     * @return 是否已加入队列
     */
    public static boolean queueEvent(Runnable runnable) {
        return RecorderManager.getInstance().runOnRenderThread(runnable);
    }

    public static RecorderMediaObjectCtrl addBackgroundMediaObject(MediaObject mediaObject) {
        // Adds the media object with the background flag set to true.
        return RecorderManager.getInstance().addMediaObject(mediaObject, true);
    }

    public static boolean addMusic(Music music) {
        return RecorderManager.getInstance().addMusicTrack(music);
    }

    /**
     * 添加自定义控件，"FilterEffectCtrl"
     *
     * @param effectInfo 功能
     * @return 自定义控件类，"FilterEffectCtrl"
     */
    public static RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo) {
        return RecorderManager.getInstance().addFilterEffectControl(effectInfo);
    }

    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo aeFragmentInfo) {
        // Passes null parameters to the two-argument form.
        return addAEFragment(aeFragmentInfo, null);
    }

    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo aeFragmentInfo, RecorderAEFragmentCtrl.Parameters parameters) {
        return RecorderManager.getInstance().addAEFragment(aeFragmentInfo, parameters);
    }

    /**
     * 添加自定义控件，"ParticleEffectCtrl"
     *
     * @param particle 粒子播放器
     * @return 自定义控件类，"ParticleEffectCtrl"
     */
    public static RecorderParticleEffectCtrl addPartilce(Particle particle) {
        return RecorderManager.getInstance().addParticleEffectControl(particle);
    }

    /**
     * 添加自定义控件，"BlendEffectCtrl"
     *
     * @param blendEffectObject 混合效果对象
     * @return 自定义控件类，"BlendEffectCtrl"
     */
    public static RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject blendEffectObject) {
        return RecorderManager.getInstance().addBlendEffectControl(blendEffectObject);
    }

    /**
     * @param cameraExtraDraw 自定义扩展绘制接口
     */
    public static void setCameraExtraDrawListener(RecorderExtraDrawFrameListener cameraExtraDraw) {
        // The argument is accepted by the ExtraDrawFrameListener overload, so
        // RecorderExtraDrawFrameListener must be a subtype of it; manualPrepareRecord defaults to
        // true.
        setCameraExtraDrawListener(cameraExtraDraw, true);
    }

    /**
     * 设置图像纹理数据
     *
     * @param cameraExtraDraw     ExtraDrawFrameListener录制图像纹理回调
     * @param manualPrepareRecord 是否手动完成录制初始化
     */
    public static void setCameraExtraDrawListener(ExtraDrawFrameListener cameraExtraDraw, boolean manualPrepareRecord) {
        RecorderManager.getInstance().setDrawFrameListener(cameraExtraDraw, manualPrepareRecord);
    }

    @Deprecated
    public static void setTextureCallBack(final IRecorderTextureCallBack textureCallBack, boolean manualPrepareRecord) {
        RecorderManager.getInstance().setTextureCallBack(textureCallBack, manualPrepareRecord);
    }

    /**
     * 设置美颜，不为null时同时开启美颜
     *
     * @param type type
     */
    public static void enableBeauty(VisualFilterConfig.SkinBeauty type) {
        // A non-null type switches beauty on before the type is set; a null type is still
        // forwarded to setSkinBeauty, but this method then does not call enableBeauty.
        if (type != null) enableBeauty(true);
        RecorderManager.getInstance().setSkinBeauty(type);
    }

    public static boolean setVirtualVideoAndPrepare(VirtualVideoView virtualVideoView, IRecorderCallBack recorderCallBack) {
        return RecorderManager.getInstance().attachVideoView(virtualVideoView, recorderCallBack);
    }

    /**
     * 设置闪光灯
     *
     * @param isTorch true 对应模式2，false 对应模式0
     * @return
     */
    public static boolean setFlashMode(boolean isTorch) {
        // Maps true to mode 2 and false to mode 0 before calling the int overload.
        return setFlashMode(isTorch ? 2 : 0);
    }

    public static boolean setFlashMode(int flashMode) {
        return RecorderManager.getInstance().isFilterSupported(flashMode);
    }

    /**
     * 清除所有资源
     */
    public static void cleanUp() {
        RecorderManager.getInstance().reset();
    }

    /**
     * 清除所有AE分层
     */
    public static boolean clearAEFragments() {
        // Uses poweroff false, as clearAllResource() does.
        return RecorderManager.getInstance().clearAEFragments(false);
    }

    /**
     * 清除所有混合特效
     */
    public static boolean clearBlendEffects() {
        return RecorderManager.getInstance().isFinished();
    }

    /**
     * 清除所有滤镜特效
     */
    public static boolean clearFilterEffects() {
        return RecorderManager.getInstance().isRecordingSupported();
    }

    public static boolean clearMediaObjects() {
        return RecorderManager.getInstance().isCameraRunning();
    }

    public static boolean clearMusic() {
        return RecorderManager.getInstance().isMusicReady();
    }

    public static boolean clearParticleEffects() {
        return RecorderManager.getInstance().isFaceTracking();
    }

    /**
     * 移除AE分层
     *
     * @param aeFragmentInfo aeFragmentInfo
     * @return 是否已删除
     */
    public static boolean removeAEFragment(AEFragmentInfo aeFragmentInfo) {
        return RecorderManager.getInstance().removeAEFragment(aeFragmentInfo);
    }

    /**
     * @param blendEffectObject 混合特效对象
     * @return 是否已删除
     */
    public static boolean removeBlendEffect(BlendEffectObject blendEffectObject) {
        return RecorderManager.getInstance().addBlendEffect(blendEffectObject);
    }

    /**
     * 移除自定义控件
     *
     * @param effectInfo 自定义控件
     * @return 是否已删除
     */
    public static boolean removeFilterEffect(EffectInfo effectInfo) {
        return RecorderManager.getInstance().addFilterEffect(effectInfo);
    }

    public static boolean removeMediaObject(MediaObject mediaObject) {
        return RecorderManager.getInstance().removeMediaObject(mediaObject);
    }

    public static boolean removeMusic(Music music) {
        return RecorderManager.getInstance().addMusic(music);
    }

    /**
     * 移除粒子播放器
     *
     * @param particle 粒子播放器
     * @return 是否已删除
     */
    public static boolean removeParticleEffect(Particle particle) {
        return RecorderManager.getInstance().addParticleEffect(particle);
    }

    public static boolean setAudioNsLevel(int level) {
        // Checks the range first and short-circuits: for -1 or 4 it returns false without calling
        // the manager, so only levels 0 to getAudioNsMaxLevel() reach setFilterIndex.
        return level >= 0 && level <= getAudioNsMaxLevel() && RecorderManager.getInstance().setFilterIndex(level);
    }

    public static boolean setAutoExposureLock(boolean enable) {
        return RecorderManager.getInstance().setNoiseReduction(enable);
    }

    @Deprecated
    public static boolean setAutoWhiteBalanceLock(boolean enable) {
        return RecorderManager.getInstance().setAudioMuted(enable);
    }

    public static void setCameraZoomHandler(ICameraZoomHandler cameraZoomHandler) {
        RecorderManager.getInstance().setZoomHandler(cameraZoomHandler);
    }

    /**
     * Set  color effect
     *
     * @param lutName  Description content name
     * @see #registerColorEffect(Context, String)
     * @deprecated 该方法已经过期
     */
    @Deprecated
    public static void setColorEffect(String lutName) {
        RecorderManager.getInstance().setFilterName(lutName);
    }

    /**
     * 设置是否开启日志输出
     *
     * @param isDebug
     */
    public static void setDebugable(boolean isDebug) {
        RecorderManager.getInstance().setDebugEnabled(isDebug);
    }

    public static boolean setExposureCompensation(int value) {
        return RecorderManager.getInstance().setExposureCompensation2(value);
    }

    /**
     * 设置滤镜
     *
     * @param filterConfig 滤镜配置
     */
    public static void setFilter(VisualFilterConfig filterConfig) {
        RecorderManager.getInstance().setFilterConfig(filterConfig);
    }

    public static void setFilterValue(float value) {
        RecorderManager.getInstance().setVolume(value);
    }

    /**
     * 设置静音
     *
     * @param isMute
     */
    public static void setMute(boolean isMute) {
        RecorderManager.getInstance().setPaused(isMute);
    }

    /**
     * 拍照（已过期）
     */
    @Deprecated
    public static boolean shotPicture(final boolean isFaceFront, final ShotPictureCallBack pbo) {
        return RecorderManager.getInstance().takePicture(isFaceFront, pbo);
    }

    /**
     * shotPicture
     *
     * @param folderPath 图片保存路径
     */
    public static void shotPicture(final boolean isFaceFront, String folderPath, int outWidth, int outHeight, int bitRate, final Callback callback) {
        // Supplies a null fileName; the other arguments pass through unchanged.
        RecorderManager.getInstance().shotPicture(isFaceFront, folderPath, null, outWidth, outHeight, bitRate, callback);
    }

    public static void shotPicture(boolean isFaceFront, String folderPath, int outWidth, int outHeight, int bitRate) {
        // Fills fileName and callback with null before reaching the seven-argument form.
        shotPicture(isFaceFront, folderPath, null, outWidth, outHeight, bitRate, null);
    }

    public static void shotPicture(boolean isFaceFront, String folderPath, String fileName, int outWidth, int outHeight, int bitRate) {
        RecorderManager.getInstance().shotPicture(isFaceFront, folderPath, fileName, outWidth, outHeight, bitRate, null);
    }

    public static void shotPicture(final boolean isFaceFront, String folderPath, String fileName, int outWidth, int outHeight, int bitRate, final Callback callback) {
        RecorderManager.getInstance().shotPicture(isFaceFront, folderPath, fileName, outWidth, outHeight, bitRate, callback);
    }

    public static void shotPicture(String folderPath, String fileName, int outWidth, int outHeight, int bitRate, Callback callback) {
        // Fixes isFaceFront to false.
        shotPicture(false, folderPath, fileName, outWidth, outHeight, bitRate, callback);
    }

    public static void shotPicture(String folderPath, String fileName, int bitRate, Callback callback) {
        // Passes 0 for both output width and height, together with isFaceFront false.
        shotPicture(false, folderPath, fileName, 0, 0, bitRate, callback);
    }

    public static void shotPicture(boolean isFaceFront, String folderPath, String fileName, int bitRate, Callback callback) {
        // Like the overload above, it passes 0 for width and height but keeps the caller's
        // isFaceFront.
        shotPicture(isFaceFront, folderPath, fileName, 0, 0, bitRate, callback);
    }

    public static void shotPicture(final boolean isFaceFront, String folderPath, String fileName, int bitrate) {
        // Goes to the manager directly with 0 for both sizes and a null callback.
        RecorderManager.getInstance().shotPicture(isFaceFront, folderPath, fileName, 0, 0, bitrate, null);
    }

    public static void shotPicture(final boolean isFaceFront, String folderPath) {
        // Supplies fileName null and bitrate 100 to the four-argument form, which adds 0 width, 0
        // height and a null callback.
        shotPicture(isFaceFront, folderPath, null, 100);
    }

    public static boolean setWhiteBalance(int newWhiteBalance) {
        return RecorderManager.getInstance().isFilterEnabled(newWhiteBalance);
    }

}
