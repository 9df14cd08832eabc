/*
 * Parses an AE template fragment, which is a Lottie composition read from an asset, a file path or
 * a stream, into an AEFragmentInfo. It can run synchronously or on a thread pool that reports to
 * an AEFragmentListener. When custom text entries are supplied, it first finds the focus time
 * ranges of the replaceable-text layers. For each paired text entry, it then shifts every keyframe
 * after that range's start, so the range ends at the entry's requested end time. The static layers
 * list is cleared for each text entry and lets same-named layers take identical shifted times
 * instead of being shifted twice. Afterwards the composition duration may be extended, image
 * layers are collected through nested pre-comps into LayerInfoImpl entries, and these are
 * classified into the result.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;

import layer.LottieLayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import keyframe.KeyFrame;

import animation.LottieComposition;
import animation.LottieParser;
import animation.MediaItem;

import text.TextDocumentSource;
import text.TextSource;

/**
 * LOTTIE特效分析器
 *
 */
public class AEFragmentUtils {
    /**
     * 静态变量，保存当前层级的图层信息，确保同名图层能同时更新
     */
    private static List layers;
    /**
     * Callback for the asynchronous loaders. In the shown code, onLoadFailed is only ever given
     * code -9 with the message "Invalid AE fragment.".
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo fragmentInfo);

        void onLoadFailed(int code, String msg);
    }

    /**
     * 加载解析AE模板片段资源。
     *
     * @param context  asset://resource资源从该Context下的目录里取出；
     * @param fragment 片段路径：asset://resource或本地文件路径
     * @param listener 处理结果回调
     * @throws InvalidArgumentException 片段或字幕错误
     */
    public static void load(Context context, String fragment, AEFragmentListener listener) throws InvalidArgumentException {
        if (fragment.startsWith("asset")) {
            if (context == null)
                throw new IllegalArgumentException("Asset resource need context.");
            String path = fragment.replaceFirst("asset:///", "").
                    replaceFirst("asset://", "");
            try {
                // The opened stream is handed to the asynchronous loader, which closes it on its
                // background task.
                load(context.getAssets().open(path), listener);
            } catch (IOException e) {
                // A failure to open the asset is thrown to the caller and does not reach the
                // listener.
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
        } else
            load(fragment, listener);

    }

    /**
     * 同步解析AE模板片段资源。若资源包含字幕，该函数执行耗时较长
     *
     * @param fragment 片段内容路径 替换文字Json组导出路径
     * @return AEFragmentInfo 片段内容
     * @throws InvalidArgumentException 片段错误
     */
    public static AEFragmentInfo loadSync(String fragment) throws InvalidArgumentException {
        // With no text entries and a zero duration, no keyframes are shifted, and the composition
        // keeps its parsed duration.
        return loadSync(fragment, null, 0);
    }

    /**
     * Walks one layer and any pre-comp children. Each image layer adds a time range to the
     * LayerInfoImpl for its refId. inPoint is the offset accumulated from enclosing pre-comps, and
     * limitTime, when positive, caps the end.
     */
    private static void collectImageLayers(LottieLayer lottieLayer, float inPoint,
                                           float limitTime,Map assetMap, List infos) {
        if (lottieLayer.getLayerType() == LottieLayer.LayerType.IMAGE) {
            // Duration in seconds from the layer's composition, for example 4500 ms gives 4.5.
            float duration = (float) lottieLayer.getComposition().getDurationMs() / 1000.0f;
            float start = lottieLayer.getInPoint();
            float end = lottieLayer.getOutPoint();
            // 若指定了时长上限，则end取两者较小值
            if (limitTime > 0) {
                end = Math.min(limitTime, end);
            }

            // Start is shifted by the accumulated offset and clamped to [0, 1], while end is only
            // capped at 1. For example, start 0.2, end 0.9 and inPoint 0.3 give 0.5 and 1.
            start = Math.max(0, Math.min(1, start + inPoint));
            end = Math.min(1, end + inPoint);
            // An image reused under the same refId gets one entry with several time ranges. A
            // range whose start and end equal an existing one exactly, as floats, is not added
            // again.
            for (LayerInfoImpl info : (List<LayerInfoImpl>) infos) {
                if (info.getRefId().equals(lottieLayer.getRefId())) {
                    for (AEFragmentInfo.TimeLine timeLine : (List<AEFragmentInfo.TimeLine>) info.getTimeLine()) {
                        LayerInfoImpl.TimeLineImpl impl = (LayerInfoImpl.TimeLineImpl) timeLine;
                        if (impl.getStartRatio() == start && impl.getEndRatio() == end) {
                            return;
                        }
                    }
                    LayerInfoImpl.TimeLineImpl timeLine = new LayerInfoImpl.TimeLineImpl(start,
                            end, duration);
                    info.addTimeLine(timeLine);
                    return;
                }

            }
            // The first occurrence of a refId creates the entry, named after this layer, with this
            // range as its first time line.
            LayerInfoImpl fl = new LayerInfoImpl(lottieLayer.getName(),
                    lottieLayer.getRefId(), duration);
            LayerInfoImpl.TimeLineImpl timeLine = new LayerInfoImpl.TimeLineImpl(start,
                    end, duration);
            fl.addTimeLine(timeLine);
            // The aspect ratio is set from the asset's width and height only when the asset map
            // has this refId. Otherwise the entry keeps its default.
            MediaItem item = (MediaItem)assetMap.get(lottieLayer.getRefId());
            if (item != null) {
                fl.updateAspectRatio(new RectF(0, 0, item.getWidth(),
                        item.getHeight()));
            }
            infos.add(fl);

        } else if (lottieLayer.getLayerType() == LottieLayer.LayerType.PRE_COMP) {
            // Children of a pre-comp are timed relative to it, so its start time is added to the
            // offset passed down.
            float newInPoint = inPoint + lottieLayer.getStartTime();
            if (limitTime > 0) {
                /*
                 若pre_comp层指定了结束时间，则需要更新内部图层的时间信息，
                 终点时间取动画第一层pre_comp层和内部该层的最小值
                 */
                limitTime = Math.min(lottieLayer.getOutPoint(), limitTime);
            }
            // A null child list means this pre-comp contributes nothing.
            List<LottieLayer> layers = lottieLayer.getComposition().getLayersByRefId(lottieLayer.getRefId());
            if (layers != null) {
                for (LottieLayer layer : layers) {
                    collectImageLayers(layer, newInPoint, limitTime, assetMap, infos);
                }
            }
        }

    }

    /**
     *
     * @param fragment 片段内容路径 替换文字Json组导出路径
     * @param aeat AECustomTextInfo 数组
     * @param duration 片段时长 0不指定，默认取片段和所有字幕的duration最大值
     * @return AEFragmentInfo 片段内容
     * @throws InvalidArgumentException 片段错误
     */
    public static AEFragmentInfo loadSync(String fragment, List<AECustomTextInfo> aeat,
                                          float duration)
            throws InvalidArgumentException {
        // The stream is closed in the finally block whether parsing succeeds or throws. A failure
        // to close is only printed.
        InputStream is = null;
        try {
            is = new FileInputStream(fragment);
            return loadSync(is, aeat, duration);

        } catch (IOException e) {
            // An IOException here, such as a missing file, becomes an InvalidArgumentException
            // that carries only its message.
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步解析AE模板片段资源。
     *
     * @param fragment 片段内容路径
     * @param listener 处理结果回调
     * @throws InvalidArgumentException 片段错误
     */
    public static void load(String fragment, AEFragmentListener listener) throws InvalidArgumentException {
        // The stream is not closed here, because the background task closes it after parsing.
        InputStream is = null;
        try {
            is = new FileInputStream(fragment);
            load(is, listener);

        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    /**
     * 异步解析AE模板片段资源。
     *
     * @param fragment 片段内容
     * @param listener 处理结果回调
     * @throws InvalidArgumentException 片段错误
     */
    public static void load(final InputStream fragment, final AEFragmentListener listener) throws InvalidArgumentException {
        // A null stream is rejected before scheduling, so the caller gets the exception
        // synchronously instead of a callback.
        if (fragment == null) {
            throw new InvalidArgumentException("null stream");
        }

        try {
            // The runnable's fields carry the result from onBackground to onEnd. This relies on
            // ThreadPoolUtils calling onEnd after onBackground finishes.
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private int errorCode;
                private String errorMessage;
                AEFragmentInfo fragmentInfo;

                @Override
                public void onBackground() {
                    try {
                        // The asynchronous path passes no text entries and a zero duration, so it
                        // only collects image layers.
                        fragmentInfo = parseFragment(fragment, null,0);
                        if (fragmentInfo == null) {
                            errorCode = -9;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null result and any exception both map to the same code and message.
                        // The exception itself is only printed.
                        errorCode = -9;
                        errorMessage = "Invalid AE fragment.";
                    } finally {
                        try {
                            // The stream is closed in every outcome, so callers must not reuse it
                            // after load.
                            fragment.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onEnd() {
                    // A null listener is allowed, and the parsed result is then dropped.
                    if (listener != null) {
                        if (fragmentInfo != null) {
                            listener.onLoadComplete(fragmentInfo);
                        } else {
                            listener.onLoadFailed(errorCode, errorMessage);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures raised while scheduling are thrown from here. Parse failures go to
            // onLoadFailed.
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    /**
     * 同步解析AE模板片段资源。该函数执行耗时较长
     *
     * @param fragment InputStream内容
     * @return AEFragmentInfo 片段内容
     * @throws InvalidArgumentException 片段错误
     */
    public static AEFragmentInfo loadSync(InputStream fragment) throws InvalidArgumentException {
        return  loadSync(fragment, null, 0);
    }

    /**
     * 同步解析AE模板片段资源。该函数执行耗时较长
     *
     * @param fragment InputStream内容
     * @param aeat AECustomTextInfo数组
     * @param duration 片段时长，0为不指定
     * @return AEFragmentInfo 片段内容
     * @throws InvalidArgumentException 片段错误
     */
    public static AEFragmentInfo loadSync(InputStream fragment, List<AECustomTextInfo> aeat, float duration)
            throws InvalidArgumentException {
        // This overload does not close the stream, so the caller keeps ownership of it.
        if (fragment == null) {
            throw new InvalidArgumentException("null stream");
        }

        try {
            // Parsing runs on the calling thread and can take long when text entries are given.
            AEFragmentInfo info = parseFragment(fragment, aeat, duration);
            if (info == null) {
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the null-result exception just above, is rethrown with the
            // same message after its stack trace is printed.
            throw new InvalidArgumentException("Invalid AE fragment.");
        }
    }

    private static AEFragmentInfo parseFragment(InputStream fragment, List<AECustomTextInfo> aeat,
                                                float duration){
        // A null composition makes this method return null, which each caller turns into an
        // invalid-fragment error.
        LottieComposition composition = (LottieComposition) LottieParser.parse(fragment, null).getResult();
        FragmentInfoImpl fragmentInfo = null;
        if (composition != null) {
            fragmentInfo = new FragmentInfoImpl(composition);
            float compDuration = 0;
            // Keyframe shifting only happens when at least one text entry is supplied.
            if (aeat != null && aeat.size() > 0) {
                List<AETextFocusTimeLine> aet = buildTextFocusTimeLines(composition);
                // Text entries and focus ranges are paired by index up to the shorter list. For
                // example, 3 entries and 2 ranges give 2 passes.
                int size = aeat.size() < aet.size() ? aeat.size() : aet.size();

                for (int i = 0; i < size; i++) {
                    // The shared list is created lazily and cleared on each pass. Same-name
                    // matching in shiftKeyFrames therefore only spans the current text entry.
                    if (layers == null) {
                        layers = new ArrayList();
                    }
                    layers.clear();
                    AECustomTextInfo atfti = aeat.get(i);
                    AETextFocusTimeLine textFocusTimeLine = aet.get(i);
                    // Delta in frames that moves this range's end to the requested end time. For
                    // example, 25 fps, an end time of 4 s and an end frame of 80 give 100 - 80 + 1
                    // = 21. A negative delta pulls later keyframes earlier.
                    float compDelt = composition.getFrameRate() * atfti.getEndTime()
                            - textFocusTimeLine.getEndFrame() + 1;
                    // Only keyframe times strictly after this range's start frame are moved.
                    float timeLineStart = textFocusTimeLine.getStartFrame();
                    for (LottieLayer lottieLayer : (List<LottieLayer>) composition.getLayers()) {
                        shiftKeyFrames(lottieLayer, timeLineStart, compDelt);
                    }
                    // 更新之后各时间段的起止帧
                    for (AETextFocusTimeLine ti : aet) {
                        // Later ranges are shifted as well, so the following passes compute their
                        // deltas from the updated frames. With delta 21 and start 50, the range
                        // [50, 80] becomes [50, 101], and [80, 120] becomes [101, 141].
                        if (ti.getStartFrame() > timeLineStart) {
                            ti.setStartFrame(ti.getStartFrame() + compDelt);
                        }
                        if (ti.getEndFrame() > timeLineStart) {
                            ti.setEndFrame(ti.getEndFrame() + compDelt);
                        }
                    }
                    // Tracks the latest requested end time in seconds over all processed entries.
                    compDuration = Math.max(compDuration, atfti.getEndTime());
                }

            }

            // Stays 0 unless the composition has a positive frame count. It is used below as a
            // negative offset for image layer times.
            float originDuration = 0;
            if (composition.getDurationFrames() > 0) {
                originDuration = composition.getDurationFrames() / composition.getTimeScale();
            }

            // Seconds are turned into frames with the frame rate, for example max(4, 6) s at 25
            // fps gives 150. A result of 0 leaves the composition duration unchanged.
            compDuration = composition.getFrameRate() * Math.max(compDuration, duration);
            if (compDuration > 0) {
                composition.setDuration(compDuration);
            }
            // Image layers are collected after shifting, with a limit of 0, so no end cap applies
            // from this level.
            ArrayList imageInfos = new ArrayList();
            for (LottieLayer lottieLayer : (List<LottieLayer>) composition.getLayers()) {
                collectImageLayers(lottieLayer, -originDuration, 0 , composition.getAssetMap(),imageInfos);
            }
            fragmentInfo.classifyLayers(imageInfos, composition.getRenderType());
        }
        return fragmentInfo;
    }

    /**
     * 计算动画中每个文字图层聚焦的时间段
     *
     * @param composition 要计算的动画
     *
     * @return 文字图层的聚焦时间段
     */
    private static List buildTextFocusTimeLines(LottieComposition composition) {
        // Returns one focus range per distinct replaceable-text layer, ordered by the start frame
        // of each layer's last keyframe whose value is 1.
        List result = new ArrayList();
        List textLayers = new ArrayList();
        for (LottieLayer lottieLayer : (List<LottieLayer>) composition.getLayers()) {
            List<LottieLayer> currentTexts = findReplaceableTextLayers(lottieLayer);
            textLayers.addAll(currentTexts);
        }
        // 去除动画图层相同的文字图层
        for (int i = 0; i < textLayers.size() - 1; i++) {
            // Removes later layers whose name repeats an earlier one, keeping the first. Walking j
            // downward keeps removals from skipping entries, so [A, B, A, A] becomes [A, B].
            for (int j = textLayers.size() - 1; j > i; j--) {
                if (((LottieLayer)textLayers.get(j)).getName().equals(((LottieLayer)textLayers.get(i)).getName())) {
                    textLayers.remove(j);
                }
            }
        }

        // The sort key is the start frame of the last keyframe with value 1, or 0 if there is
        // none. The difference is cast to int, so keys less than one frame apart compare as equal.
        Collections.sort(textLayers, new Comparator<LottieLayer>() {
            @Override
            public int compare(LottieLayer l1, LottieLayer l2) {
                float timeStart1 = 0;
                for (KeyFrame kf : (List<KeyFrame>) l1.getKeyFrames()) {
                    if ((float) kf.value == 1f)
                        timeStart1 = kf.startFrame;
                }
                float timeStart2 = 0;
                for (KeyFrame kf : (List<KeyFrame>) l2.getKeyFrames()) {
                    if ((float) kf.value == 1f)
                        timeStart2 = kf.startFrame;
                }

                return (int)(timeStart1 - timeStart2);
            }
        });

        float timeStart, timeFinish;
        // Each range starts at the layer's earliest keyframe end after its value-1 keyframe. It
        // ends at the next layer's value-1 start frame, or, for the last layer, at its own value-1
        // end frame.
        for (int i = 0; i < textLayers.size(); i++) {
            LottieLayer textLayer = (LottieLayer)textLayers.get(i);
            timeStart = getNextKeyFrameTime(textLayer);
            if (i == textLayers.size() - 1) {
                timeFinish = 0;
                for (KeyFrame kf : (List<KeyFrame>) textLayer.getKeyFrames()) {
                    if ((float) kf.value == 1f)
                        timeFinish = kf.endFrame;
                }
            } else {
                LottieLayer nextLayer = (LottieLayer)textLayers.get(i + 1);
                timeFinish = 0;
                for (KeyFrame kf : (List<KeyFrame>) nextLayer.getKeyFrames()) {
                    if ((float) kf.value == 1f)
                        timeFinish = kf.startFrame;
                }
            }

            // The first range instead starts where its own value-1 keyframe begins.
            if (i == 0) {
                for (KeyFrame kf : (List<KeyFrame>) textLayer.getKeyFrames()) {
                    if ((float) kf.value == 1f)
                        timeStart = kf.startFrame;
                }
            }
            result.add(new AETextFocusTimeLine(timeStart, timeFinish));

        }
        return result;
    }


    /**
     * Collects image layers whose name contains "replaceabletext" ignoring case, such as
     * "Title_ReplaceableText1". It descends into pre-comps depth first.
     */
    private static List findReplaceableTextLayers(LottieLayer layer) {
        List textLayers = new ArrayList();
        if (layer.getLayerType() == LottieLayer.LayerType.IMAGE ) {
            if (layer.getName().toLowerCase().contains(("ReplaceableText").toLowerCase())) {
                textLayers.add(layer);
            }
        }
        if (layer.getLayerType() == LottieLayer.LayerType.PRE_COMP) {
            List<LottieLayer> layers = layer.getComposition().getLayersByRefId(layer.getRefId());
            if(null != layers)
            for (LottieLayer lottieLayer : layers) {
                List<LottieLayer> currentTexts = findReplaceableTextLayers(lottieLayer);
                textLayers.addAll(currentTexts);
            }
        }
        return textLayers;
    }

    /**
     * 计算layer下一个关键帧的起始时间
     */
    private static float getNextKeyFrameTime(LottieLayer textLayer) {
        // Returns the smallest keyframe end frame after the base across anchor, position, scale,
        // opacity and text keyframes. For example, with base 50, anchor ends {40, 70} and an
        // opacity end {60}, the result is 60.
        List timeList = new ArrayList();
        // 以值为1的最后一个关键帧的开始帧作为基准时间，后续时间不取基准之前的关键帧
        float baseTime = 0;
        for (KeyFrame kf : (List<KeyFrame>) textLayer.getKeyFrames()) {
            if ((float) kf.value == 1f)
                baseTime = kf.startFrame;
        }
        // Anchor, position and scale key lists are skipped when null or empty.
        List<KeyFrame> keyFrames = textLayer.getTransform().getAnchor().getKeys();
        if (keyFrames != null && keyFrames.size() > 0) {
            for (KeyFrame kf : keyFrames) {
                if (kf.endFrame > baseTime) {
                    timeList.add((float)kf.endFrame);
                }
            }
        }

        keyFrames = textLayer.getTransform().getPosition().getKeys();
        if (keyFrames != null && keyFrames.size() > 0) {
            for (KeyFrame kf : keyFrames) {
                if (kf.endFrame > baseTime) {
                    timeList.add((float)kf.endFrame);
                }
            }
        }

        keyFrames = textLayer.getTransform().getScale().getKeys();
        if (keyFrames != null && keyFrames.size() > 0) {
            for (KeyFrame kf : keyFrames) {
                if (kf.endFrame > baseTime) {
                    timeList.add((float)kf.endFrame);
                }
            }
        }

        // Opacity is read only when the transform and its opacity are present.
        if (textLayer.getTransform() != null && textLayer.getTransform().getOpacity() != null) {
            keyFrames = textLayer.getTransform().getOpacity().getKeys();
            if (keyFrames != null && keyFrames.size() > 0) {
                for (KeyFrame kf : keyFrames) {
                    if (kf.endFrame > baseTime) {
                        timeList.add((float)kf.endFrame);
                    }
                }
            }
        }

        TextSource textSource = textLayer.getTransform().getText();
        // Text document keyframes count as well, which covers layers whose text changes over time.
        if (textSource instanceof TextDocumentSource) {
            List<KeyFrame> textKeyFrames = ((TextDocumentSource)textSource).getKeyFrames();
            for (KeyFrame kf : textKeyFrames) {
                if (kf.endFrame > baseTime) {
                    timeList.add((float)kf.endFrame);
                }
            }
        }



        // If no keyframe ends after the base, Collections.min throws NoSuchElementException. This
        // escapes parseFragment and is reported as an invalid fragment.
        return (float)Collections.min(timeList);
    }

    /**
     * 更新film层的指定时间之后帧的时间
     *
     * @param film 要更新的图层
     * @param afterTimeLine 更新起点
     * @param delt 时间间隔
     */
    private static void shiftKeyFrames(LottieLayer film, float afterTimeLine, float delt) {
        // If a same-named layer was already shifted in this pass, its times are copied instead.
        // This keeps the shift from being applied again to those keyframes, and the pre-comp
        // children are then handled by the copy's own recursion.
        for (LottieLayer layer : (List<LottieLayer>)layers) {
            if (layer.getName().equals(film.getName())) {
                copyKeyFrames(film, layer);
                return;
            }
        }
        // The layer is registered before its keyframes change, so it becomes the source for any
        // same-named layer met later in this pass.
        layers.add(film);
        // 保存修改过的同名film
        List<KeyFrame> keyFrames = film.getKeyFrames();
        // Start and end are tested separately against the threshold, so a keyframe spanning it is
        // stretched. For example, [40, 60] with threshold 50 and delta 10 becomes [40, 70].
        for (KeyFrame keyFrame : keyFrames) {
            if (keyFrame.startFrame > afterTimeLine) {
                keyFrame.startFrame += delt;
            }
            if (keyFrame.endFrame > afterTimeLine) {
                keyFrame.endFrame += delt;
            }
        }
        keyFrames = film.getTransform().getAnchor().getKeys();
        for (KeyFrame kf : keyFrames) {
            if (kf.startFrame > afterTimeLine) {
                kf.startFrame += delt;
            }
            if (kf.endFrame > afterTimeLine) {
                kf.endFrame += delt;
            }
        }
        keyFrames = film.getTransform().getPosition().getKeys();
        for (KeyFrame kf : keyFrames) {
            if (kf.startFrame > afterTimeLine) {
                kf.startFrame += delt;
            }
            if (kf.endFrame > afterTimeLine) {
                kf.endFrame += delt;
            }
        }
        // Scale and opacity keys are shifted only when present.
        if (film.getTransform().getScale() != null && film.getTransform().getScale().getKeys() != null) {
            keyFrames = film.getTransform().getScale().getKeys();
            for (KeyFrame kf : keyFrames) {
                if (kf.startFrame > afterTimeLine) {
                    kf.startFrame += delt;
                }
                if (kf.endFrame > afterTimeLine) {
                    kf.endFrame += delt;
                }
            }
        }
        if (film.getTransform().getOpacity() != null && film.getTransform().getOpacity().getKeys() != null) {
            keyFrames = film.getTransform().getOpacity().getKeys();
            for (KeyFrame kf : keyFrames) {
                if (kf.startFrame > afterTimeLine) {
                    kf.startFrame += delt;
                }
                if (kf.endFrame > afterTimeLine) {
                    kf.endFrame += delt;
                }
            }
        }
        TextSource textSource = film.getTransform().getText();
        if (textSource instanceof TextDocumentSource) {
            List<KeyFrame> textKeyFrames = ((TextDocumentSource)textSource).getKeyFrames();
            for (KeyFrame kf : textKeyFrames) {
                if (kf.startFrame > afterTimeLine) {
                    kf.startFrame += delt;
                }
                if (kf.endFrame > afterTimeLine) {
                    kf.endFrame += delt;
                }
            }
        }
        // Pre-comp children are shifted with the same frame threshold and delta.
        if (film.getLayerType() == LottieLayer.LayerType.PRE_COMP) {
            List<LottieLayer> layers = film.getComposition().getLayersByRefId(film.getRefId());
            if(null != layers)
            for (LottieLayer lottieLayer : layers) {
                shiftKeyFrames(lottieLayer, afterTimeLine, delt);
            }
        }

    }
    /**
     * Copies frame times pairwise by index, up to the shorter list. The layer's own, transform and
     * text keyframes get both ends. Pre-comp children are
     * paired by index and copied recursively. Keyframe values are not touched.
     */
    private  static void copyKeyFrames(LottieLayer film, LottieLayer layer) {
        // 以已修改过的同名图层的关键帧时间覆盖film
        List<KeyFrame> filmKeyFrames = film.getKeyFrames();
        List<KeyFrame> layerKeyFrames = layer.getKeyFrames();
        // Keyframes beyond the shorter list keep their own times.
        int size = Math.min(filmKeyFrames.size(), layerKeyFrames.size());
        for (int i = 0;i < size; i++) {
            filmKeyFrames.get(i).startFrame = layerKeyFrames.get(i).startFrame;
            filmKeyFrames.get(i).endFrame = layerKeyFrames.get(i).endFrame;
        }

        filmKeyFrames = film.getTransform().getAnchor().getKeys();
        layerKeyFrames = layer.getTransform().getAnchor().getKeys();
        size = Math.min(filmKeyFrames.size(), layerKeyFrames.size());
        for (int i = 0;i < size; i++) {
            filmKeyFrames.get(i).startFrame = layerKeyFrames.get(i).startFrame;
            filmKeyFrames.get(i).endFrame = layerKeyFrames.get(i).endFrame;
        }

        filmKeyFrames = film.getTransform().getPosition().getKeys();
        layerKeyFrames = layer.getTransform().getPosition().getKeys();
        size = Math.min(filmKeyFrames.size(), layerKeyFrames.size());
        for (int i = 0;i < size; i++) {
            filmKeyFrames.get(i).startFrame = layerKeyFrames.get(i).startFrame;
            filmKeyFrames.get(i).endFrame = layerKeyFrames.get(i).endFrame;
        }

        // Scale times are copied only when both layers have scale keys, and the same holds for
        // opacity below.
        if (film.getTransform().getScale() != null && film.getTransform().getScale().getKeys() != null
                && layer.getTransform().getScale() != null && layer.getTransform().getScale().getKeys() != null) {
            filmKeyFrames = film.getTransform().getScale().getKeys();
            layerKeyFrames = layer.getTransform().getScale().getKeys();
            size = Math.min(filmKeyFrames.size(), layerKeyFrames.size());
            for (int i = 0;i < size; i++) {
                filmKeyFrames.get(i).startFrame = layerKeyFrames.get(i).startFrame;
                filmKeyFrames.get(i).endFrame = layerKeyFrames.get(i).endFrame;
            }
        }

        if (film.getTransform().getOpacity() != null && film.getTransform().getOpacity().getKeys() != null
                && layer.getTransform().getOpacity() != null && layer.getTransform().getOpacity().getKeys() != null) {
            filmKeyFrames = film.getTransform().getOpacity().getKeys();
            layerKeyFrames = layer.getTransform().getOpacity().getKeys();
            size = Math.min(filmKeyFrames.size(), layerKeyFrames.size());
            for (int i = 0;i < size; i++) {
                filmKeyFrames.get(i).startFrame = layerKeyFrames.get(i).startFrame;
                filmKeyFrames.get(i).endFrame = layerKeyFrames.get(i).endFrame;
            }
        }

        TextSource filmTextSource = film.getTransform().getText();
        TextSource layerTextSource = layer.getTransform().getText();
        // Text keyframe times are copied only when both layers use a TextDocumentSource.
        if (filmTextSource instanceof TextDocumentSource && layerTextSource instanceof TextDocumentSource) {
            int filmTextKeyFrameSize = ((TextDocumentSource)filmTextSource).getKeyFrames().size();
            int layerTextSourceSize = ((TextDocumentSource) layerTextSource).getKeyFrames().size();
            size = Math.min(filmTextKeyFrameSize, layerTextSourceSize);
            for (int i = 0; i < size; i++) {
                ((KeyFrame) ((TextDocumentSource) filmTextSource).getKeyFrames().get(i)).startFrame =
                        ((KeyFrame) ((TextDocumentSource) layerTextSource).getKeyFrames().get(i)).startFrame;
                ((KeyFrame) ((TextDocumentSource) filmTextSource).getKeyFrames().get(i)).endFrame =
                        ((KeyFrame) ((TextDocumentSource) layerTextSource).getKeyFrames().get(i)).endFrame;
            }
        }

        if (film.getLayerType() == LottieLayer.LayerType.PRE_COMP) {
            List<LottieLayer> filmLayers = film.getComposition().getLayersByRefId(film.getRefId());
            // Children are looked up separately for each layer and then paired by position, not by
            // name.
            List<LottieLayer> layerLayers = layer.getComposition().getLayersByRefId(layer.getRefId());
            if(null != filmLayers && null != layerLayers) {
                size = Math.min(filmLayers.size(), layerLayers.size());
                for (int i = 0;i < size; i++) {
                    copyKeyFrames(filmLayers.get(i), layerLayers.get(i));
                }
            }
        }

    }
}
