/*
 * Holds a scene's background, which is either a solid color or a background MediaObject, the
 * latter marked by nBgColor being Integer.MIN_VALUE. createBGColorImageObject turns it into the
 * ImageObject layer placed beneath the scene for a given time range and target rect, and remembers
 * that layer. The group, transition and scene rect are runtime links set by callers. Only the
 * color, the background media and the two filter fields are copied or parceled.
 */
package com.alvaza.models.internal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;

import java.util.List;

import app.media3.ImageLayoutUtils;
import app.media3.MediaBindingApplier;
import app.media3.AudioObjectFactory;
import app.media3.MediaObjectBuilder;


@Keep
public class ExtScene implements Parcelable {
    private static final String TAG = "ExtScene";
    /**
     * Defaults to opaque black; Integer.MIN_VALUE here selects the background media instead.
     */
    private int nBgColor = 0xFF000000;
    private MediaObject mBgMediaObject = null;
    private int mBgFilterId = 0;
    private float mBgFilterValue = 0;
    private transient ImageObject mBindImageObject = null;
    private transient MGroup mMGroup = null;
    private transient T mTransition;
    private Rect mSceneRect;

    public ExtScene() {
    }

    /**
     * The background media is copied through its own copy(); the bound layer, group, transition
     * and scene rect are not carried over.
     */
    public ExtScene copy() {
        ExtScene scene = new ExtScene();
        scene.nBgColor = nBgColor;
        scene.mBgFilterId = mBgFilterId;
        scene.mBgFilterValue = mBgFilterValue;
        if (mBgMediaObject != null) {
            scene.mBgMediaObject = mBgMediaObject.copy();
        }
        return scene;
    }

    public ImageObject createBGColorImageObject(Scene scene, boolean preview, boolean export,
                                                int pts, int durationMS, Rect rc,
                                                PermutationMode mode, List<VideoObject> videoList,
                                                AudioFilterParams filterParams) {
        // Cleared first so that a null return never leaves the layer from an earlier call bound.
        mBindImageObject = null;
        if (preview && !export) {
            return null;
        }
        ImageObject layer = null;
        // Integer.MIN_VALUE marks a media background instead of a solid color
        if (Integer.MIN_VALUE == nBgColor) {
            // Media mode with no media gives no layer, which also happens if setBackground(int)
            // was called with Integer.MIN_VALUE.
            if (null == mBgMediaObject)
                return null;
            // Uses a separate copy of rc as the destination so the computed show rect cannot
            // change the caller's rect.
            Rect destRect = new Rect(rc);
            layer = MediaObjectBuilder.createImageObject(preview, mBgMediaObject, destRect, rc,
                    2, true);
            layer.setCropRectsF(ImageLayoutUtils.computeShowRect(preview, mBgMediaObject, layer,
                    mode == PermutationMode.COMBINATION_MODE, destRect, rc).getShowRect());
            MediaBindingApplier.applyMediaBindings(layer, mBgMediaObject);
            layer.setAnimation(VisualM.AnimationType2.STATIC);
            layer.setBackgroundVisible(mBgMediaObject.isBackgroundVisiable());

            layer.setSpeed(mBgMediaObject.getSpeed());
            layer.setExtraFlags(mBgMediaObject.getShowAngle());
            if (layer instanceof VideoObject) {

                if (mBgMediaObject.isHasAudio()) {
                    ((VideoObject) layer).setMixFactor(mBgMediaObject.getMixFactor());
                    ((VideoObject) layer).setMixFactorPoints(AudioObjectFactory
                            .convertPoints(mBgMediaObject.getMixFactorPoints()));
                    ((VideoObject) layer).setFlagged(mBgMediaObject.isForceSWDecoder());
                    ((VideoObject) layer).setMuted(mBgMediaObject.isAudioMute());
                    // Only an unmuted background video with audio is added to videoList; a muted
                    // one still gets its mix settings but is left out.
                    if (!mBgMediaObject.isAudioMute()) {
                        mBgMediaObject.setIndependentMixFactor(true);
                        ((VideoObject) layer).setAudioFactor(mBgMediaObject.isIndependentMixFactor() ? 2 : 0);
                        AudioObjectFactory.applyAudioFilter((VideoObject) layer,
                                mBgMediaObject, filterParams);
                        videoList.add((VideoObject) layer);
                    }
                }
                layer.setCacheFlag(true);
            } else {
                // A still image gets the cache flag when its path equals the path of any media in
                // the scene; an empty path never matches.
                int count = scene.getAllMedia().size();
                for (int i = 0; i < count; i++) {
                    MediaObject obj = scene.getAllMedia().get(i);
                    String path = mBgMediaObject.getMediaPath();
                    if (!TextUtils.isEmpty(path) && TextUtils.equals(path, obj.getMediaPath())) {
                        layer.setCacheFlag(true);
                    }
                }
            }
            // Binds the layer with the target's aspect ratio as a float, for example 1920 by 1080
            // gives about 1.78.
            mBgMediaObject.bindImageObjectInternal(layer, (float) rc.width() / rc.height());
        } else {
            layer = new ImageObject(durationMS).setSolidColor(nBgColor);
            layer.setCropRects(rc, rc);
        }
        layer.setSortWeight(0);
        // The layer covers pts to pts plus durationMS, for example 2000 and 3000 give 2000 to
        // 5000.
        layer.setTimeline(pts, pts + durationMS);
        mBindImageObject = layer;
        return layer;
    }

    public MediaObject getBackground() {
        return mBgMediaObject;
    }

    public int getBgColor() {
        return nBgColor;
    }

    public ImageObject getBindImageObject() {
        return mBindImageObject;
    }

    public MGroup getMGroup() {
        return mMGroup;
    }

    public Rect getSceneRect() {
        return mSceneRect;
    }

    public T getTransition() {
        return mTransition;
    }

    /**
     * Switching to a color drops the background media.
     */
    public void setBackground(int bgColor) {
        this.nBgColor = bgColor;
        mBgMediaObject = null;
    }

    public void setMGroup(MGroup mMGroup) {
        this.mMGroup = mMGroup;
    }

    public void setSceneRect(Rect mSceneRect) {
        this.mSceneRect = mSceneRect;
    }

    public void setTransition(T transition) {
        this.mTransition = transition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; changing one
        // side needs the same change on the other.
        dest.writeInt(this.nBgColor);
        dest.writeParcelable(this.mBgMediaObject, flags);
        dest.writeInt(this.mBgFilterId);
        dest.writeFloat(this.mBgFilterValue);
    }

    public void setBackground(MediaObject background) {
        // Sets the media marker even when background is null, in which case
        // createBGColorImageObject returns null.
        nBgColor = Integer.MIN_VALUE;
        mBgMediaObject = background;
        if (mBgMediaObject != null)
            mBgMediaObject.getInternalObj().setMediaType(2);
    }

    protected ExtScene(Parcel in) {
        this.nBgColor = in.readInt();
        this.mBgMediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        this.mBgFilterId = in.readInt();
        this.mBgFilterValue = in.readFloat();
    }

    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel source) {
            return new ExtScene(source);
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }
    };
}
