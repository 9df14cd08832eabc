/*
 * Wraps a native VisualM layer for the recorder preview, with factories for base, particle, AE,
 * blend, watermark and beauty frames. Most public setters never touch the VisualM themselves. They
 * pass an apply method to runOnPreview, which runs it at once on the preview handler's thread and
 * posts it from any other thread. FilteredFrame keeps a FilterParam whose mVisualFilterConfigs
 * list is edited on the caller's thread and then passed to setFilters, which rebuilds the VisualM
 * filter chain. FrameGroup.groupOf sets each child frame's parent.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import app.media3.SceneEffects;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garroro.StreamUtils;

public class Frame {

	/**
	 * Set only through setParent by FrameGroup.groupOf; CameraMedia.attachLayer reads it.
	 */
	private FrameGroup parent;
	private float progress;
	protected final RecorderPreviewUtil previewUtil;
	protected final VisualM internalFrame;

	/**
	 * A VisualM with an empty source rect is given a crop covering the full recorder video size,
	 * so the frame is never left without a crop.
	 */
	protected Frame(VisualM visualM, RecorderPreviewUtil recorderPreviewUtil) {
		this.previewUtil = recorderPreviewUtil;
		this.internalFrame = visualM;
		if (visualM.getSourceRect().isEmpty()) {
			visualM.setCropRects(new Rect(0, 0, getRecorderConfig().getVideoWidth(), getRecorderConfig().getVideoHeight()), null);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			internalFrame.release();
		} finally {
			super.finalize();
		}
	}

	public float getProgress() {
		return this.progress;
	}

	public int getFrameType() {
		return internalFrame.getType();
	}

	public boolean isEnabled() {
		return this.internalFrame.checkFlag(256L);
	}

	/**
	 * Releases the native object but leaves the preview layer in place; destroy also removes the
	 * layer first.
	 */
	public void releaseInternal() {
		VisualM visualM = this.internalFrame;
		if (visualM != null) {
			visualM.release();
		}
	}

	public void detach() {
		this.previewUtil.removeLayer(this);
	}

	public void destroy() {
		this.previewUtil.removeLayer(this);
		releaseInternal();
	}

	public String toString() {
		return "Frame{mProgress=" + this.progress + ", previewUtil=" + this.previewUtil + ", mFrameParent=" + this.parent + ", mInternalFrame=" + this.internalFrame + '}';
	}

	public static Frame createBaseFrame(int i, int i2, RecorderPreviewUtil recorderPreviewUtil) {
		return new Frame(new ImageObject(0, i, i2), recorderPreviewUtil);
	}

	public static Frame createParticleFrame(ParticleEffect particleEffect, RecorderPreviewUtil recorderPreviewUtil) {
		return new Frame(particleEffect, recorderPreviewUtil);
	}

	public static AeFragmentFrame createAeFrame(int i, int i2, RecorderPreviewUtil recorderPreviewUtil) {
		ImageObject imageObject = new ImageObject(2000, i, i2);
		return new AeFragmentFrame(imageObject, recorderPreviewUtil);
	}

	public static Frame createBlendFrame(int i, int i2, int i3, RecorderPreviewUtil recorderPreviewUtil) {
		BlendVisualM blendVisualM = new BlendVisualM(0, i);
		blendVisualM.setBlendMode(i2);
		blendVisualM.setColorKey(i3);
		return new Frame(blendVisualM, recorderPreviewUtil);
	}

	/**
	 * Returns null when the bitmap cannot be decoded or an IOException occurs. The pixels are
	 * copied into a heap buffer for the ImageObject and laid out against the recorder video size.
	 * The bitmap is recycled in the finally block, after the ImageObject has been built from the
	 * buffer.
	 */
	public static Frame createWatermarkFrame(Context context, Watermark watermark, RecorderPreviewUtil recorderPreviewUtil) {
		try {
			InputStream inputStream = StreamUtils.openStream(context, watermark.getPath());
			Bitmap decodeStream = BitmapFactory.decodeStream(inputStream);
			if (decodeStream != null) {
                try {
                    // Sizing the buffer to getByteCount gives copyPixelsToBuffer room for every
                    // pixel.
                    ByteBuffer allocate = ByteBuffer.allocate(decodeStream.getByteCount());
                    decodeStream.copyPixelsToBuffer(allocate);
                    ImageObject imageObject = new ImageObject(1004, allocate.array(), decodeStream.getWidth(), decodeStream.getHeight());
                    SceneEffects.layoutWatermark(watermark, new BaseVirtual.Size(RecorderManager.getInstance().getRecorderConfig().getVideoWidth(), RecorderManager.getInstance().getRecorderConfig().getVideoHeight()), decodeStream.getWidth(), decodeStream.getHeight(), imageObject);
                    return new Frame(imageObject, recorderPreviewUtil);
                } finally {
                    decodeStream.recycle();
                }
            }
			inputStream.close();
		} catch (IOException ignored) {
        }
        return null;
	}

	private RecorderConfig getRecorderConfig() {
		return RecorderManager.getInstance().getRecorderConfig();
	}

	public int getLayerIndex() {
		return this.internalFrame.getSortWeight();
	}

	public int getTotalDuration() {
		return this.internalFrame.getDuration();
	}

	public VisualM getInternalFrame() {
		return this.internalFrame;
	}

	public FrameGroup getFrameParent() {
		return this.parent;
	}

	public Frame setEnabled(final boolean z) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applyEnabled(z);
			}
		});
		return this;
	}

	/**
	 * Unlike the other setters this one runs on the caller's thread, storing the value before the
	 * preview util reads it to update alpha.
	 */
	public void setProgress(float f) {
		this.progress = f;
		this.previewUtil.updateLayerAlpha(this);
	}

	public Frame setSize(final int i, final int i2) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applySize(i, i2);
			}
		});
		return this;
	}

	public Frame setSmooth(final boolean z) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applySmooth(z);
			}
		});
		return this;
	}

	public Frame setClipRect(final Rect rect) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applyClipRect(rect);
			}
		});
		return this;
	}

	public Frame setBounds(final Rect rect) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applyBounds(rect);
			}
		});
		return this;
	}

	public Frame setRotation(final int i) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applyRotation(i);
			}
		});
		return this;
	}

	protected Frame setFilters(final List list) {
		runOnPreview(new Runnable() {
			@Override
			public final void run() {
				Frame.this.applyFilters(list);
			}
		});
		return this;
	}

	private void applyEnabled(boolean z) {
		this.internalFrame.setEnabledFlag(z);
	}

	/**
	 * setPackedSize takes height before width, so the arguments are swapped here.
	 */
	private void applySize(int i, int i2) {
		this.internalFrame.setPackedSize(i2, i);
	}

	private void applySmooth(boolean z) {
		VisualM visualM = this.internalFrame;
		if (visualM instanceof ImageObject) {
			((ImageObject) visualM).setFilterLevel(z ? 1 : 0);
		}
	}

	private void applyClipRect(Rect rect) {
		this.internalFrame.setCropRects(rect, null);
	}

	private void applyBounds(Rect rect) {
		this.internalFrame.setCropRects(rect, null);
	}

	private void applyRotation(int i) {
		this.internalFrame.setRotation(i);
	}

	/**
	 * The first config is installed with setFilterParams and the rest are chained after it by
	 * index through setFilterPointer; setFirstFrame is then called on the VisualM. A null or empty
	 * list clears all filters.
	 */
	private void applyFilters(List list) {
		if (list != null && list.size() > 0) {
			VisualFilterConfig visualFilterConfig = (VisualFilterConfig) list.get(0);
			VisualM.FilterParams build = visualFilterConfig.build();
			this.internalFrame.setFilterParams(build.index, build, true);
			for (int i = 1; i < list.size(); i++) {
				VisualFilterConfig visualFilterConfig2 = (VisualFilterConfig) list.get(i);
				VisualM.FilterParams build2 = visualFilterConfig2.build();
				this.internalFrame.setFilterPointer(build2.index, build2);
			}
			this.internalFrame.setFirstFrame();
			return;
		}
		this.internalFrame.setFilters(null);
	}

	/**
	 * The frame keeps its own FilterParam. Every change edits mVisualFilterConfigs and then
	 * re-sends the whole list through setFilters.
	 */
	public static class FilteredFrame extends Frame {
		private FilterParam filterParam;

		FilteredFrame(VisualM visualM, RecorderPreviewUtil recorderPreviewUtil) {
            super(visualM, recorderPreviewUtil);
            this.filterParam = new FilterParam();
            // The display state starts from the recorder's texture-ready and flip values at
            // construction.
            setDisplayState(RecorderManager.getInstance().isTextureReady(), RecorderManager.getInstance().isFlipped());
            visualM.setCacheFlag(true);
        }

		public static FilteredFrame createBeautyFrame(int i, int i2, RecorderPreviewUtil recorderPreviewUtil) {
			return new FilteredFrame(new ImageObject(1006, i, i2), recorderPreviewUtil);
		}

		/**
		 * Has an effect only when skin beauty is enabled; the values are copied into the existing
		 * config rather than replacing it.
		 */
		public FilteredFrame setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
			if (this.filterParam.mSkinBeauty != null) {
				this.filterParam.mSkinBeauty.copyValue(skinBeauty);
				setFilters(this.filterParam.mVisualFilterConfigs);
			}
			return this;
		}

		/**
		 * Ignored when no lookup filter is set.
		 */
		public void setLookUpIntensity(float f) {
			if (this.filterParam.mLookUpFilterConfig != null) {
				this.filterParam.mLookUpFilterConfig.setDefaultValue(f);
				setFilters(this.filterParam.mVisualFilterConfigs);
			}
		}

		/**
		 * Enabling puts a new default skin beauty at the front of the chain, and disabling removes
		 * it. A call that changes nothing returns without re-applying the filters.
		 */
		public FilteredFrame setSkinBeautyEnabled(boolean z) {
			if (z) {
				if (this.filterParam.mSkinBeauty == null) {
					this.filterParam.mSkinBeauty = new VisualFilterConfig.SkinBeauty();
					this.filterParam.mVisualFilterConfigs.add(0, this.filterParam.mSkinBeauty);
				}
			} else if (this.filterParam.mSkinBeauty != null) {
				this.filterParam.mVisualFilterConfigs.remove(this.filterParam.mSkinBeauty);
				this.filterParam.mSkinBeauty = null;
			} else {
				return this;
			}
			setFilters(this.filterParam.mVisualFilterConfigs);
			return this;
		}

		public FilterParam getFilterParam() {
			return this.filterParam;
		}

		/**
		 * Keeps a copy rather than the caller's object and puts it at index 0 if it is absent from
		 * the chain. A null argument removes the current adjustment; a null with nothing set does
		 * nothing.
		 */
		public FilteredFrame setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
			if (faceAdjustment != null) {
				if (this.filterParam.mFaceAdjustment != null) {
					this.filterParam.mFaceAdjustment.copyValue(faceAdjustment);
					if (this.filterParam.mVisualFilterConfigs.indexOf(this.filterParam.mFaceAdjustment) == -1) {
						this.filterParam.mVisualFilterConfigs.add(0, this.filterParam.mFaceAdjustment);
					}
				} else {
					this.filterParam.mFaceAdjustment = faceAdjustment.copy();
					this.filterParam.mVisualFilterConfigs.add(0, this.filterParam.mFaceAdjustment);
				}
				setFilters(this.filterParam.mVisualFilterConfigs);
			} else if (this.filterParam.mFaceAdjustment != null) {
				this.filterParam.mVisualFilterConfigs.remove(this.filterParam.mFaceAdjustment);
				this.filterParam.mFaceAdjustment = null;
				setFilters(this.filterParam.mVisualFilterConfigs);
			}
			return this;
		}

		/**
		 * The texture-ready and flip flags are applied on the preview thread through runOnPreview.
		 */
		public FilteredFrame setDisplayState(final boolean textureReady, final boolean flipped) {
			runOnPreview(new Runnable() {
				@Override
				public void run() {
					FilteredFrame.this.internalFrame.setExtendedFlag(textureReady);
					FilteredFrame.this.internalFrame.setFlipped(flipped);
				}
			});
			return this;
		}

		/**
		 * Follows the same rules as setFaceAdjustment, applied to the extra adjustment.
		 */
		public FilteredFrame setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra) {
			if (faceAdjustmentExtra != null) {
				if (this.filterParam.mFaceAdjustmentExtra != null) {
					this.filterParam.mFaceAdjustmentExtra.copyValue(faceAdjustmentExtra);
					if (this.filterParam.mVisualFilterConfigs.indexOf(this.filterParam.mFaceAdjustmentExtra) == -1) {
						this.filterParam.mVisualFilterConfigs.add(0, this.filterParam.mFaceAdjustmentExtra);
					}
				} else {
					this.filterParam.mFaceAdjustmentExtra = faceAdjustmentExtra.copy();
					this.filterParam.mVisualFilterConfigs.add(0, this.filterParam.mFaceAdjustmentExtra);
				}
				setFilters(this.filterParam.mVisualFilterConfigs);
			} else if (this.filterParam.mFaceAdjustmentExtra != null) {
				this.filterParam.mVisualFilterConfigs.remove(this.filterParam.mFaceAdjustmentExtra);
				this.filterParam.mFaceAdjustmentExtra = null;
				setFilters(this.filterParam.mVisualFilterConfigs);
			}
			return this;
		}

		/**
		 * The old lookup is always removed. A new one is appended only when the path exists, so a
		 * missing file leaves no lookup filter, and the chain is re-sent either way.
		 */
		public void setLookUpFilter(Context context, String str) {
			if (this.filterParam.mLookUpFilterConfig != null) {
				this.filterParam.mVisualFilterConfigs.remove(this.filterParam.mLookUpFilterConfig);
				this.filterParam.mLookUpFilterConfig = null;
			}
			if (FileUtils.isExist(context, str)) {
				this.filterParam.mLookUpFilterConfig = new VisualFilterConfig(str);
				this.filterParam.mVisualFilterConfigs.add(this.filterParam.mLookUpFilterConfig);
			}
			setFilters(this.filterParam.mVisualFilterConfigs);
		}

		/**
		 * Stores the caller's object itself, not a copy, so later changes made by the caller
		 * affect the chain.
		 */
		public void setLookUpFilterConfig(Context context, VisualFilterConfig visualFilterConfig) {
			VisualFilterConfig visualFilterConfig2 = this.filterParam.mLookUpFilterConfig;
			if (visualFilterConfig2 != null) {
				this.filterParam.mVisualFilterConfigs.remove(visualFilterConfig2);
			}
			this.filterParam.mLookUpFilterConfig = visualFilterConfig;
			if (visualFilterConfig != null) {
				this.filterParam.mVisualFilterConfigs.add(this.filterParam.mLookUpFilterConfig);
			}
			setFilters(this.filterParam.mVisualFilterConfigs);
		}

		/**
		 * Old tones are removed from the chain before the list is refilled. Invalid configs are
		 * logged and skipped, and the valid ones are appended after the existing entries.
		 */
		public void setToneList(Context context, List list) {
			if (this.filterParam.mToneList != null) {
				for (VisualFilterConfig visualFilterConfig : (List<VisualFilterConfig>) this.filterParam.mToneList) {
					this.filterParam.mVisualFilterConfigs.remove(visualFilterConfig);
				}
				this.filterParam.mToneList.clear();
			} else {
				this.filterParam.mToneList = new ArrayList();
			}
			if (list != null) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					VisualFilterConfig visualFilterConfig2 = (VisualFilterConfig) it.next();
					if (visualFilterConfig2.isValid()) {
						this.filterParam.mToneList.add(visualFilterConfig2);
					} else {
						LogUtil.d("Frame", "setToneList: isvalid ," + visualFilterConfig2);
					}
				}
			}
			if (this.filterParam.mToneList != null && this.filterParam.mToneList.size() > 0) {
				this.filterParam.mVisualFilterConfigs.addAll(this.filterParam.mToneList);
			}
			setFilters(this.filterParam.mVisualFilterConfigs);
		}
	}

	/**
	 * Compares the handler's looper with the current thread's looper to choose between an
	 * immediate run and a post; posted runnables run in the order they were posted.
	 */
	protected void runOnPreview(Runnable runnable) {
		if (this.previewUtil.getHandler().getLooper() == Looper.myLooper()) {
			runnable.run();
		} else {
			this.previewUtil.getHandler().post(runnable);
		}
	}

	protected void setParent(FrameGroup frameGroup) {
		this.parent = frameGroup;
	}
}
