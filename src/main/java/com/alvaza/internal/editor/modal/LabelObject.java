/*
 * Keeps a text label's content and styling in one serializable state object and feeds it to the
 * native side as a packed byte buffer. Setters update that state and add key 8 to changeTracker.
 * syncTextData writes the whole state under data id 0x10007 when forced or when key 8 is pending,
 * and sets textDirty so parseTextData later reads back the font sizes the native side computed.
 * Style calls made on the label go to its normal span; appendSpan adds range-limited spans that
 * must fit the text and must not overlap. Parcel transport serializes the state and rebinds each
 * span's transient owner afterwards.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SizeF;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import garroro.ByteWriter;

/**
 * Implements TextEffect so that style calls made on the label itself are passed on to the normal
 * span. getTextInfo returns null because the label as a whole has no range.
 */
public class LabelObject extends SEO implements TextEffect {

	/**
	 * A single mutable point reused across calls; setShadowOffset copies the caller's x and y into
	 * it rather than keeping the caller's object.
	 */
	private final PointF shadowOffset = new PointF();
	/**
	 * Capped at 300 by setShadowOffset and sent to native id 25 together with shadowOffset.
	 */
	private float blurRadius;
	/**
	 * Linked clip whose flag 16 mirrors this label's flag 16; its native handle is stored in
	 * native array slot (2, 1).
	 */
	private VisualM visualClip;

	/**
	 * Everything that goes into the native text buffer and into a Parcel. The byte layout follows
	 * the order of the calls in writeState, not the order the fields are declared in.
	 */
	private static class LabelState implements Serializable {

		/**
		 * Derived by setOffset: 3 when exactly one axis is positive, 1 when both are positive,
		 * otherwise 0.
		 */
		int offsetMode;
		int offsetX;
		final TextSpan normalSpan;
		int offsetY;
		String text;
		BackgroundStyle background;
		boolean backgroundEnabled;
		int blendMode;
		int alignH;
		int alignV;
		float lineSpacing;
		float letterSpacing;
		/**
		 * Default selection highlight is a half-transparent grey, with alpha 128 on each channel.
		 */
		int highlightColor = Color.argb(128, 128, 128, 128);

		/**
		 * Starts at -1,-1 through TextRange.reset, which means no selection.
		 */
		TextRange selection = new TextRange();
		/**
		 * appendSpan only ever adds TextSpan instances, which is why writeState and parseTextData
		 * can cast each element.
		 */
		final Vector<TextEffect> spans = new Vector<>();
		/**
		 * NaN means no rotation has been set; setBackground sets it back to NaN.
		 */
		float rotation = Float.NaN;
		/**
		 * Refreshed from getArrayValue(0) by syncTextData just before each write.
		 */
		long arrayValue;
		VisualM.FilterParams filterParams;

		/**
		 * Writes the offsets, text, background block, layout values, outline style, selection,
		 * spans, rotation and filter params, in that order. The reader has to follow the same
		 * order, so a field added here must be added at the same position on the native side.
		 */
		private void writeState(ByteWriter byteWriter) {
			byteWriter.writeInt(offsetMode);
			byteWriter.writeInt(offsetX);
			byteWriter.writeInt(offsetY);
			byteWriter.writeString(text);
			// This changes the state itself, not only the output, so backgroundEnabled stays false
			// after a write that found no background.
			if (background == null)
				backgroundEnabled = false;
			byteWriter.writeByte((byte) (backgroundEnabled ? 1 : 0));
			// The background block is written only after a 1 flag byte, so a reader must test that
			// byte before reading seven background values.
			if (background != null && backgroundEnabled)
				background.write(byteWriter);
			byteWriter.writeInt(blendMode);
			byteWriter.writeInt(alignH);
			byteWriter.writeInt(alignV);
			byteWriter.writeFloat(lineSpacing);
			byteWriter.writeFloat(letterSpacing);
			byteWriter.writeLong(arrayValue);
			writeShadow(byteWriter, outlineStyle);
			byteWriter.writeInt(highlightColor);
			selection.write(byteWriter);
			// The count includes the normal span, which is written first. With two appended spans
			// the count is 3: one normal span followed by two appended ones.
			byteWriter.writeInt(spans.size() + 1);
			normalSpan.write(byteWriter);
			for (TextEffect item : spans) {
				((TextSpan) item).write(byteWriter);
			}
			byteWriter.writeFloat(rotation);
			// A presence byte comes first; the filter index and parameters follow only when the
			// byte is 1.
			byteWriter.writeByte(filterParams == null ? (byte) 0 : (byte) 1);
			if (filterParams != null) {
				byteWriter.writeInt(filterParams.index);
				filterParams.writeTo(byteWriter);
			}
		}

		/**
		 * Writes a presence boolean, then the style's fields, then a nested presence flag for
		 * diffConfig. writeDiffConfig is static on TextSpan so that this static writer can reuse
		 * it.
		 */
		private static void writeShadow(ByteWriter byteWriter,
										ShadowStyle outlineStyle) {
			byteWriter.writeBoolean(outlineStyle != null);
			if (outlineStyle != null) {
				byteWriter.writeInt(outlineStyle.mode);
				byteWriter.writeInt(outlineStyle.offsetIndex);
				byteWriter.writeInt(outlineStyle.colorIndex);
				byteWriter.writeBoolean(outlineStyle.enabled);
				byteWriter.writeFloat(outlineStyle.offsetDistance);
				byteWriter.writeFloat(outlineStyle.blurRadius);
				byteWriter.writeFloat(outlineStyle.blurSpread);
				byteWriter.writeFloat(outlineStyle.blurAlpha);
				byteWriter.writeBoolean(outlineStyle.diffConfig != null);
				if (outlineStyle.diffConfig != null)
					TextSpan.writeDiffConfig(byteWriter, outlineStyle.diffConfig);
			}
		}

		/**
		 * Creates the normal span bound to the owning label. The span's range stays at -1,-1, so
		 * it covers no explicit text range.
		 */
		protected LabelState(LabelObject labelObject) {
			this.normalSpan = new TextSpan(labelObject);
		}

		/**
		 * Set through setAnimation and written by writeShadow after arrayValue.
		 */
		private ShadowStyle outlineStyle;
	}

	/**
	 * Built in a field initializer with this as owner, so it exists before the constructor body
	 * runs its setters.
	 */
	private LabelState state = new LabelState(this);

	/**
	 * Sets up the base object and native data, then clears changeTracker so that this initial
	 * setup is not reported as pending changes. blurRadius starts at 0, so the setShadowOffset
	 * call with 1.0f always passes its change check and sends the packed point to native id 25.
	 */
	public LabelObject() {
		setOrientation(0);
		setCropFlags(true, false);
		setFlag128(true, false);
		native_removeArrayData(3);
		setMainMediaEnabled(true);
		setShadowOffset(shadowOffset, 1.0f);
		changeTracker.clear();
	}

	/**
	 * Offsets count Java chars by default, because the charset is UTF-16.
	 */
	public TextEffect createSpan(int start, int end) {
		return createSpan(start, end, StandardCharsets.UTF_16);
	}

	/**
	 * Runs only when a value differs. For example, (10, 0) gives mode 3, (10, 5) gives mode 1, and
	 * (-3, 5) gives mode 0 with both offsets stored as 0.
	 */
	public LabelObject setOffset(int offsetx, int offsety) {
		if (state.offsetX != offsetx || state.offsetY != offsety) {
			state.offsetX = offsetx;
			state.offsetY = offsety;
			if ((offsetx > 0 && offsety == 0) || (offsetx == 0 && offsety > 0)) {
				state.offsetMode = 3;
			} else if (offsetx > 0 && offsety > 0) {
				state.offsetMode = 1;
			} else {
				state.offsetMode = 0;
				state.offsetX = 0;
				state.offsetY = 0;
			}
			changeTracker.addKey(8L);
		}
		return this;
	}

	public LabelObject setFilterParams(VisualM.FilterParams filterParams) {
		state.filterParams = filterParams;
		changeTracker.addKey(8L);
		return this;
	}

	/**
	 * Comparisons with NaN are always false, so the first two clauses catch moves between NaN and
	 * a number that the abs test would miss. A real angle turns off the background and is clamped
	 * to [-360, 360]; for example, 400 is stored as 360.
	 */
	public LabelObject setRotation(float rotation) {
		if ((Float.isNaN(rotation) && !Float.isNaN(state.rotation))
				|| (!Float.isNaN(rotation) && Float.isNaN(state.rotation))
				|| Math.abs(rotation - state.rotation) > 0.0001) {
			if (!Float.isNaN(rotation)) {
				state.backgroundEnabled = false;
				rotation = Math.min(+360.0f, Math.max(-360.0f, rotation));
				state.rotation = rotation;
			} else {
				state.rotation = Float.NaN;
			}
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Each axis is accepted only in 0..2. An out-of-range value on one axis is ignored while the
	 * other axis can still change, and changed is the OR of both.
	 */
	public LabelObject setAlignment(int alignh, int alignv) {
		boolean changed = false;
		if (alignh >= 0 && alignh <= 2) {
			changed = state.alignH != alignh;
			state.alignH = alignh;
		}

		if (alignv >= 0 && alignv <= 2) {
			changed = changed || state.alignV != alignv;
			state.alignV = alignv;
		}

		if (changed) {
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Only 0 and 1 are accepted; any other value is ignored silently.
	 */
	public LabelObject setBlendMode(int blend) {
		if (blend >= 0 && blend <= 1 && blend != state.blendMode) {
			state.blendMode = blend;
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Keeps the current offset and changes only the radius.
	 */
	public void setShadowRadius(float shadowRadius) {
		setShadowOffset(shadowOffset, shadowRadius);
	}

	public void setShadowOffset(PointF offset) {
		setShadowOffset(offset, this.blurRadius);
	}

	/**
	 * When offset is null, the current offset is kept but the radius still updates. The radius is
	 * capped at 300, so 500 becomes 300. This marks key 1 rather than key 8, so it does not make
	 * syncTextData resend the text state.
	 */
	public void setShadowOffset(PointF offset, float blurRadius) {
		if (!shadowOffset.equals(offset) || this.blurRadius != blurRadius) {
			if (offset != null) {
				shadowOffset.set(offset.x, offset.y);
			}
			this.blurRadius = Math.min(300.0f, blurRadius);
			native_setData(25, packPoint(shadowOffset, this.blurRadius));
			changeTracker.addKey(1L);
		}
	}

	/**
	 * Null or empty input becomes an empty string. Spans and the selection are dropped because
	 * their offsets refer to the old text.
	 */
	public LabelObject setText(CharSequence text) {
		state.text = TextUtils.isEmpty(text) ? "" : text.toString();
		state.spans.clear();
		state.selection.reset();
		changeTracker.addKey(8L);
		return this;
	}

	/**
	 * Turns flag 8 on or off and marks key 8 only when the flag actually changes.
	 */
	public LabelObject setWrapText(boolean wrapText) {
		if (hasFlags(8L) != wrapText) {
			if (wrapText)
				addFlags(8L);
			else
				clearFlags(8L);
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Same pattern as setWrapText, using flag 32.
	 */
	public LabelObject setMultiline(boolean multiline) {
		if (multiline != hasFlags(32L)) {
			if (multiline)
				addFlags(32L);
			else
				clearFlags(32L);
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Same pattern, using flag 4; the flag is read when the state is synced, not stored in
	 * LabelState.
	 */
	public LabelObject setUnderline(boolean underline) {
		if (underline != hasFlags(4L)) {
			if (underline)
				addFlags(4L);
			else
				clearFlags(4L);
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Sets flag 4 through setUnderline(true), then sends a null payload to native data id 0x20002,
	 * the same id to which getTextSize sends a one-boolean buffer.
	 */
	public LabelObject clearOutline() {
		setUnderline(true);
		native_setData(0x20002, null);
		return this;
	}

	/**
	 * Uses exact float comparison, so NaN always counts as a change, because NaN != NaN.
	 */
	public LabelObject setLetterSpacing(float letterSpacing) {
		if (letterSpacing != state.letterSpacing) {
			state.letterSpacing = letterSpacing;
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * Compares references only. Changing the fields of a ShadowStyle that is already set does not
	 * mark a change until something else marks key 8.
	 */
	public LabelObject setAnimation(ShadowStyle outlineStyle) {
		if (outlineStyle != state.outlineStyle) {
			state.outlineStyle = outlineStyle;
			changeTracker.addKey(8L);
		}
		return this;
	}

	public LabelObject setLineSpacing(float lineSpacing) {
		if (lineSpacing != state.lineSpacing) {
			state.lineSpacing = lineSpacing;
			changeTracker.addKey(8L);
		}
		return this;
	}

	/**
	 * The old clip loses flag 16, gets key 1 and is disabled. The new clip's handle goes into
	 * native slot (2, 1), or 0 for null, and flag 16 is set on both objects. Key 3 marks this
	 * label changed.
	 */
	public LabelObject setVisualClip(VisualM clip) {
		VisualM current = visualClip;
		if (current != clip) {
			if (current != null) {
				current.clearFlags(16L);
				visualClip.changeTracker.addKey(1L);
				visualClip.setFlagEnabled(false);
			}
			visualClip = clip;
			native_setArrayData(2, 1, clip == null ? 0L : clip.m_lNativeHandle);
			if (visualClip != null) {
				addFlags(16L);
				visualClip.addFlags(16L);
				visualClip.changeTracker.addKey(1L);
			} else {
				clearFlags(16L);
			}
			changeTracker.addKey(3L);
		}
		return this;
	}

	/**
	 * Rejects null input, a non-TextSpan, a null range, an empty range, an overlap with an
	 * existing span, an unsupported charset, or a range that runs past the text length measured in
	 * the span's own charset. For example, "héllo" is 5 UTF-16 units but 6 UTF-8 bytes, so a UTF-8
	 * span 0..6 fits.
	 */
	public boolean appendSpan(TextEffect e) {
		if (null == e || !(e instanceof TextSpan))
			return false;
		TextInfo textInfo;
		textInfo = e.getTextInfo();
		if (null == textInfo) {
			return false;
		}
		// getLineCount here is end minus start, so a span 3..3 or a reversed range is rejected.
		if (textInfo.getLineCount() <= 0) {
			EditorLog.warn(TAG, String.format(Locale.getDefault(), "Invalid range:%d,%d",
					e.getTextInfo().getWidth(), e.getTextInfo().getHeight()));
			return false;
		}
		// The overlap test compares raw offsets and does not convert between the two spans'
		// charsets. Ranges are half-open: 0..3 and 3..5 do not overlap.
		for (TextEffect span : state.spans) {
			if (((TextSpan) span).getTextInfo().overlaps(e.getTextInfo())) {
				EditorLog.warn(TAG, String.format(Locale.getDefault(), "Exists range:%d,%d",
						e.getTextInfo().getWidth(), e.getTextInfo().getHeight()));
				return false;
			}
		}
		TextRange range;
		// The upper limit is the text length in the span's encoding units. UTF-32 is matched by
		// name because StandardCharsets has no UTF-32 constant.
		if (StandardCharsets.UTF_16.equals(e.getTextInfo().getCharset())) {
			range = new TextRange(0, state.text.length());
		} else if ("UTF-32".equals(e.getTextInfo().getCharset().name())) {
			range = new TextRange(0, EditorUtils.getCodePointCount(state.text));
		} else if (StandardCharsets.UTF_8.equals(e.getTextInfo().getCharset())) {
			range = new TextRange(0, EditorUtils.getUtf8Length(state.text));
		} else {
			return false;
		}
        // contains requires 0 <= span start and span end <= text length.
        if (range.contains(e.getTextInfo())) {
            state.spans.add((TextSpan) e);
            changeTracker.addKey(8L);
        } else {
            EditorLog.warn(TAG, String.format(Locale.getDefault(),
                    "Append invalid range:%d,%d,text length:%d,encoding:%s",
                    e.getTextInfo().getWidth(), e.getTextInfo().getHeight(), range.end,
                    e.getTextInfo().getCharset()));
			return false;
		}
		return true;
	}

	/**
	 * Checks bounds against UTF-16 length. An empty, negative or out-of-bounds range clears any
	 * existing selection and returns false; for example, (2, 2) is rejected.
	 */
	public boolean setTextRange(int start, int end, int color) {
		if (end - start <= 0 || start < 0 || end > state.text.length()) {
			clearTextRange();
			return false;
		}
		state.selection.start = start;
		state.selection.end = end;
		state.highlightColor = color;
		changeTracker.addKey(8L);
		return true;
	}

	public void clearTextRange() {
		state.selection.reset();
		changeTracker.addKey(8L);
	}

	/**
	 * The whole state is replaced. Owner is transient, so it arrives as null and is rebound on the
	 * normal span and on each span; without this, span setters would fail on owner.changeTracker.
	 */
	@Override
	protected void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		state = (LabelState) parcel.readSerializable();
		state.normalSpan.owner = this;
		for (TextEffect span : state.spans)
			((TextSpan) span).owner = this;
	}

	/**
	 * Base data is written first and then the state, the same order readFromParcel reads them back
	 * in.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeSerializable(state);
	}

	public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
		@Override
		public LabelObject createFromParcel(Parcel parcel) {
			return new LabelObject(parcel);
		}

		@Override
		public LabelObject[] newArray(int size) {
			return new LabelObject[size];
		}
	};

	/**
	 * Does not run the default constructor's native setup; the state built by the field
	 * initializer is replaced by the one read from the parcel.
	 */
	public LabelObject(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * LabelObject refuses media paths, clip times, crop bounds, show rectangles, looping and
	 * packed size. Each of these only logs a warning, and the boolean ones return false.
	 */
	@Override
	public boolean loadMediaPath(long startTime, String resamplePath) {
		EditorLog.warn(TAG, "LabelObject not support addMediaFilePath");
		return false;
	}

	@Override
	public boolean setClipTime(int start, int end) {
		EditorLog.warn(TAG, "LabelObject not support setTimeRange");
		return false;
	}

	@Override
	public void setCropBounds(Rect showInVideo, Rect cropInVideo) {
		EditorLog.warn(TAG, "LabelObject not support setClipRectangle");
	}

	/**
	 * If any frame has a NaN scale, the whole list is rejected and the previous keyframes stay in
	 * place. A null list is passed straight to super.
	 */
	@Override
	public LabelObject setKeyFrames(List frames) {
		if (frames != null) {
			for (VisualM.KeyFrame frame : (List<VisualM.KeyFrame>) frames) {
				if (Float.isNaN(frame.getScale())) {
					EditorLog.error(TAG, "LabelObject got invalid keyframe");
					return this;
				}
			}
		}
		super.setKeyFrames(frames);
		return this;
	}

	@Override
	public void apply(int ow, int oh, EnhanceVideoEditor editor) {
		super.apply(ow, oh, editor);
		syncTextData(true);
	}

	@Override
	public void onPrepare() {
		textDirty = true;
	}

	private static final String TAG = "AlvaZa(Label)";

	@Override
	public void release() {
		visualClip = null;
		native_setArrayData(2, 1, 0L);
		super.release();
	}

	/**
	 * Accepts only UTF-8, UTF-16 and UTF-32; any other charset, or null, gives null. The span has
	 * no effect until it is passed to appendSpan.
	 */
	public TextEffect createSpan(int start, int end, Charset encode) {
		if (null == encode)
			return null;
		if (StandardCharsets.UTF_8.equals(encode) || "UTF-32".equals(encode.name())
				|| StandardCharsets.UTF_16.equals(encode)) {
			return new TextSpan(this, start, end, encode);
		}
		return null;
	}

	@Override
	public TextInfo getTextInfo() {
		return null;
	}

	/**
	 * Stores start and end, exposed as getWidth and getHeight. Charset does not implement
	 * Serializable, so it is transient and written by name in writeObject, then restored with
	 * Charset.forName.
	 */
	private static class TextRange implements TextInfo, Serializable {
		int start;
		transient Charset charset = StandardCharsets.UTF_16;
		int end;

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeUTF(charset.name());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			charset = Charset.forName(in.readUTF());
		}
		/**
		 * Static value used by reset for both ends.
		 */
		static int defaultPosition = -1;

		TextRange() {
			reset();
		}

		/**
		 * True when e lies inside this range, with inclusive ends.
		 */
		boolean contains(TextInfo e) {
			return start <= e.getWidth() && end >= e.getHeight();
		}

		/**
		 * Half-open overlap test: true when this range starts before e ends and ends after e
		 * starts.
		 */
		boolean overlaps(TextInfo e) {
			return start < e.getHeight() && end > e.getWidth();
		}

		TextRange(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public int getWidth() {
			return start;
		}

		@Override
		public int getHeight() {
			return end;
		}

		/**
		 * Writes start, end and an encoding code; any charset other than UTF-8 or UTF-32 is
		 * written as 1.
		 */
		protected void write(ByteWriter byteReader) {
			byteReader.writeInt(start);
			byteReader.writeInt(end);
			// Encoding code: 0 = UTF-8, 1 = UTF-16, 2 = UTF-32
			byteReader.writeInt(StandardCharsets.UTF_8.equals(charset) ? 0
					: ("UTF-32".equals(charset.name()) ? 2 : 1));
		}

		@Override
		public int getLineCount() {
			return end - start;
		}

		@Override
		public Charset getCharset() {
			return charset;
		}

		public void reset() {
			start = end = defaultPosition;
		}
	}

	@Override
	public LabelObject reset() {
		state.normalSpan.reset();
		return this;
	}

	@Override
	public LabelObject clear() {
		state.normalSpan.clear();
		return this;
	}

	@Override
	public LabelObject apply(TextEffectBuilder effectBuilder) {
		state.normalSpan.apply(effectBuilder);
		return this;
	}

	@Override
	public M setFlagEnabled(boolean enabled) {
		if (visualClip != null)
			visualClip.setFlagEnabled(false);
		syncTextData(false);
		return super.setFlagEnabled(enabled);
	}

	/**
	 * Style for one text range, or for the whole text when it is the normal span. Each setter adds
	 * key 8 on the owner, so owner must be set before any setter is called.
	 */
	private static class TextSpan implements TextEffect, Serializable {
		String text;
		private TextEffectBuilder applied;
		boolean bold;
		boolean italic;
		boolean underline;
		boolean colorFactorEnabled;
		int factorColor;
		float colorFactor;
		float fontSize;
		float baseFontSize;
		boolean shadowEnabled;
		float paddingRight;
		float paddingTop;
		float paddingLeft;
		int shadowColor;
		int color;
		private transient LabelObject owner;
		/**
		 * The normal span keeps -1,-1 here; appended spans keep the offsets given to createSpan.
		 */
		private final TextRange range;

		/**
		 * Writes the normal color config, the outline count followed by each outline, then flagged
		 * diff and background blocks, then the shadow count followed by each shadow.
		 */
		private void writeSpan(ByteWriter wr, TextEffectBuilder span) {
			writeColorConfig(wr, span.normal);
			wr.writeInt(span.outlines.size());
			for (ColorConfig item : span.outlines) {
				writeColorConfig(wr, item);
			}
			wr.writeBoolean(span.diffConfig != null);
			if (span.diffConfig != null)
				writeDiffConfig(wr, span.diffConfig);
			wr.writeBoolean(span.background != null);
			if (span.background != null)
				span.background.write(wr);
			wr.writeInt(span.shadows.size());
			for (ShadowConfig item : (List<ShadowConfig>) span.shadows) {
				writeShadowConfig(wr, item);
			}
		}

		/**
		 * Writes the color stop count and each color with its factor, then gradient. Three angle
		 * values follow, each defaulting to 0.5 when fewer than three are stored, then the outline
		 * width.
		 */
		private void writeColorConfig(ByteWriter wr, ColorConfig config) {
			wr.writeInt(config.colors.size());
			for (ColorStop item : config.colors) {
				wr.writeInt(item.color);
				wr.writeFloat(item.factor);
			}
			wr.writeBoolean(config.gradient);
			if (config.colorAngleFactor.size() >= 3) {
				wr.writeFloat((Float) config.colorAngleFactor.get(0));
				wr.writeFloat((Float) config.colorAngleFactor.get(1));
				wr.writeFloat((Float) config.colorAngleFactor.get(2));
			} else {
				wr.writeFloat(0.5f);
				wr.writeFloat(0.5f);
				wr.writeFloat(0.5f);
			}
			wr.writeFloat(config.outlineWidth);
		}

		/**
		 * Static so that LabelState.writeShadow can use it for the outline style.
		 */
		private static void writeDiffConfig(ByteWriter wr, DiffConfig config) {
			wr.writeString(config.imagePath);
			wr.writeFloat(config.scaleVector.x);
			wr.writeFloat(config.scaleVector.y);
			wr.writeFloat(config.alpha);
			wr.writeInt(config.flagsAndLevel);
		}

		/**
		 * Writes distance, angle and blur, then a flag. A standalone style, when present, writes
		 * its normal config, its outlines and an optional diff config.
		 */
		private void writeShadowConfig(ByteWriter wr, ShadowConfig config) {
			wr.writeFloat(config.distance);
			wr.writeFloat(config.angle);
			wr.writeFloat(config.blurRadius);
			if (config.standAlone != null) {
				wr.writeBoolean(true);
				writeColorConfig(wr, config.standAlone.normal);
				wr.writeInt(config.standAlone.outlines.size());
				for (ColorConfig item : config.standAlone.outlines) {
					writeColorConfig(wr, item);
				}
				wr.writeBoolean(config.standAlone.diffConfig != null);
				if (config.standAlone.diffConfig != null)
					writeDiffConfig(wr, config.standAlone.diffConfig);
			} else {
				wr.writeBoolean(false);
			}
		}

		/**
		 * Defaults are white text with base and current size 60.
		 */
		TextSpan(LabelObject labelObject) {
			range = new TextRange();
			color = Color.WHITE;
			fontSize = baseFontSize = 60;
			this.owner = labelObject;
		}

		TextSpan(LabelObject labelObject, int start, int end, Charset charset) {
			range = new TextRange(start, end);
			color = Color.WHITE;
			fontSize = baseFontSize = 60;
			range.charset = charset;
			this.owner = labelObject;
		}

		@Override
		public TextEffect reset() {
			colorFactorEnabled = false;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public TextEffect apply(TextEffectBuilder builder) {
			applied = builder;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public TextEffect setFontStyle(String alias, boolean bold, boolean italic, boolean underline) {
			this.text = alias;
			this.bold = bold;
			this.italic = italic;
			this.underline = underline;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public TextEffect setColorFactor(int color, float factor) {
			colorFactorEnabled = true;
			factorColor = color;
			colorFactor = factor;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public TextEffect setShadow(int color, float x, float y, float radius) {
			shadowEnabled = true;
			paddingRight = Math.min(1.0f, Math.max(0.0f, x));
			paddingTop = Math.min(1.0f, Math.max(0.0f, y));
			paddingLeft = radius;
			shadowColor = color;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public TextEffect setColor2(int color) {
			this.color = color;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public TextEffect setBlurColor(float size, int maxSize) {
			return setBlur(1.0f * size * maxSize * 0.58f);
		}

		@Override
		public TextEffect setBlur(float size) {
			baseFontSize = !Float.isFinite(size) || !(size > 0.0f) ? 60 : size;
			fontSize = baseFontSize;
			owner.changeTracker.addKey(8L);
			return this;
		}

		/**
		 * Span layout: size, color, text, four flag bytes, factor color and factor, the shadow
		 * flag and its values, an optional applied builder, then the range.
		 */
		protected void write(ByteWriter wr) {
			wr.writeFloat(baseFontSize);
			wr.writeInt(color);
			wr.writeString(text);
			wr.writeByte((byte) (bold ? 1 : 0));
			wr.writeByte((byte) (italic ? 1 : 0));
			wr.writeByte((byte) (underline ? 1 : 0));
			wr.writeByte((byte) (colorFactorEnabled ? 1 : 0));
			wr.writeInt(factorColor);
			wr.writeFloat(colorFactor);
			wr.writeByte((byte) (shadowEnabled ? 1 : 0));
			wr.writeFloat(paddingRight);
			wr.writeFloat(paddingTop);
			wr.writeFloat(paddingLeft);
			wr.writeInt(shadowColor);
			wr.writeBoolean(applied != null);
			if (applied != null)
				writeSpan(wr, applied);
			range.write(wr);
		}

		@Override
		public TextEffect clear() {
			shadowEnabled = false;
			owner.changeTracker.addKey(8L);
			return this;
		}

		@Override
		public float getSize() {
			owner.parseTextData();
			return fontSize;
		}

		@Override
		public TextRange getTextInfo() {
			return range;
		}

		public float getPaddingLeft() {
			return paddingLeft;
		}

		public float getPaddingTop() {
			return paddingTop;
		}

		public float getPaddingRight() {
			return paddingRight;
		}
	}

	/**
	 * Fields are private but are read directly by LabelState.writeShadow through nested-class
	 * access. enabled and the blur values default to false and 0.
	 */
	public static class ShadowStyle implements Serializable {
		public ShadowStyle(int mode, int offsetIndex, int colorIndex) {
			this.mode = mode;
			this.offsetIndex = offsetIndex;
			this.colorIndex = colorIndex;
		}

		private int mode;
		private int offsetIndex;
		private int colorIndex;
		private boolean enabled;
		private float offsetDistance;
		private float blurRadius;
		private float blurSpread;
		private float blurAlpha;
		private TextEffect.DiffConfig diffConfig;

		public ShadowStyle setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public ShadowStyle setColorAndBlur(int color, float radius, float spread, float alpha) {
			colorIndex = color;
			this.blurRadius = radius;
			this.blurSpread = spread;
			this.blurAlpha = alpha;
			return this;
		}

		public ShadowStyle setOffset(int angleIndex, float distanceIndex) {
			offsetIndex = angleIndex;
			this.offsetDistance = distanceIndex;
			return this;
		}
	}

	/**
	 * size and offset are transient PointF values written by hand in writeObject and rebuilt in
	 * readObject, in the order size then offset.
	 */
	public static class BackgroundStyle implements Serializable {
		private int color;
		private int enabled = 0;
		private transient PointF size = new PointF();
		private transient PointF offset = new PointF();
		private float alpha;

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeFloat(size.x);
			out.writeFloat(size.y);
			out.writeFloat(offset.x);
			out.writeFloat(offset.y);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			size = new PointF(in.readFloat(), in.readFloat());
			offset = new PointF(in.readFloat(), in.readFloat());
		}

		/**
		 * Defaults are black, disabled, alpha 0.4, size 0.15 by 0.15 and offset 0,0; the
		 * constructor applies them.
		 */
		public void reset() {
			color = Color.BLACK;
			enabled = 0;
			alpha = 0.4f;
			size.set((float) 0.15, (float) 0.15);
			offset.set(0, 0);
		}

		/**
		 * Each axis is clamped to [-0.5, 0.5].
		 */
		public BackgroundStyle setOffset(float offsetX, float offsetY) {
			offset.x = Math.max(-0.5f, Math.min(0.5f, offsetX));
			offset.y = Math.max(-0.5f, Math.min(0.5f, offsetY));
			return this;
		}

		/**
		 * Each axis is clamped to [0, 1]; for example, 1.4 becomes 1.
		 */
		public BackgroundStyle setSize(float width, float height) {
			size.x = Math.max(0.0f, Math.min(1.0f, width));
			size.y = Math.max(0.0f, Math.min(1.0f, height));
			return this;
		}

		/**
		 * Values other than 0 or 1 are ignored.
		 */
		public BackgroundStyle setEnabled(int enabled) {
			if (enabled >= 0 && enabled <= 1) {
				this.enabled = enabled;
			}
			return this;
		}

		public BackgroundStyle setColor(int color) {
			this.color = color;
			return this;
		}

		public BackgroundStyle setAlpha(float alpha) {
			this.alpha = Math.max(0.0f, Math.min(1.0f, alpha));
			return this;
		}

		/**
		 * Writes color, enabled, alpha, size and offset, the order the native reader expects after
		 * the background flag byte.
		 */
		protected void write(ByteWriter writer) {
			writer.writeInt(color);
			writer.writeInt(enabled);
			writer.writeFloat(alpha);
			writer.writeFloat(size.x);
			writer.writeFloat(size.y);
			writer.writeFloat(offset.x);
			writer.writeFloat(offset.y);
		}

		public BackgroundStyle() {
			reset();
		}
	}

	/**
	 * A non-null style turns the background on and clears rotation, while setRotation with a
	 * number turns the background off, so the two exclude each other. The style is kept by
	 * reference, so later edits to it show up at the next sync.
	 */
	public LabelObject setBackground(BackgroundStyle curShadow) {
		if (curShadow != null) {
			state.backgroundEnabled = true;
			state.background = curShadow;
			state.rotation = Float.NaN;
		} else {
			state.backgroundEnabled = false;
			state.background = null;
		}
		changeTracker.addKey(8L);
		return this;
	}

	public LabelObject clearBackground() {
		// Acts only while the background is enabled; otherwise no change is marked.
		if (state.backgroundEnabled) {
			state.backgroundEnabled = false;
			state.background = null;
			changeTracker.addKey(8L);
		}
		return this;
	}

	@Override
	public void setCropRects(Rect showInVideo, Rect cropInVideo) {
		EditorLog.warn(TAG, "LabelObject not support setShowRectangle");
	}

	@Override
	public void setCropRectsF(RectF showInVideo, RectF cropInVideo) {
		EditorLog.warn(TAG, "LabelObject not support setShowRectangle");
	}

	@Override
	public void setLoop(boolean repeat) {
		EditorLog.warn(TAG, "LabelObject not support enableRepeat");
	}

	@Override
	public LabelObject setBlur(float blur) {
		state.normalSpan.setBlur(blur);
		return this;
	}

	@Override
	public LabelObject setColor2(int color) {
		state.normalSpan.setColor2(color);
		return this;
	}

	@Override
	public LabelObject setBlurColor(float blurColor, int approxWidth) {
		state.normalSpan.setBlurColor(blurColor, approxWidth);
		return this;
	}

	@Override
	public void setPackedSize(int width, int height) {
		EditorLog.warn(TAG, "LabelObject not support setIntrinsicSize");
	}

	@Override
	public LabelObject setColorFactor(int color, float factor) {
		state.normalSpan.setColorFactor(color, factor);
		return this;
	}

	@Override
	public LabelObject setShadow(int color, float x, float y, float radius) {
		state.normalSpan.setShadow(color, x, y, radius);
		return this;
	}

	@Override
	public LabelObject setFontStyle(String typeFaceFamily, boolean bold, boolean italic, boolean strike) {
		state.normalSpan.setFontStyle(typeFaceFamily, bold, italic, strike);
		return this;
	}

	public float getShadowX() {
		// Returns the normal span's colorFactor field.
		return state.normalSpan.colorFactor;
	}

	public float getPaddingLeft() {
		return state.normalSpan.getPaddingLeft();
	}

	public float getPaddingTop() {
		return state.normalSpan.getPaddingTop();
	}

	public float getPaddingRight() {
		return state.normalSpan.getPaddingRight();
	}

	/**
	 * Set by syncTextData and onPrepare, cleared once parseTextData has run.
	 */
	private boolean textDirty;

	// Reads back the font sizes the native side computed for the normal span and each appended span.
	private void parseTextData() {
		// fontSize is reset to the base size first so that it stays valid when the native side
		// returns nothing. The data holds one float for the normal span, a count n, then up to n
		// floats assigned to spans in append order.
		if (textDirty) {
			state.normalSpan.fontSize = state.normalSpan.baseFontSize;
			byte[] data = native_getByteArray(0x10007);
			if (data != null && data.length > 0) {
				// A pooled ByteWriter is used as a reader over the native bytes and returned with
				// recycle.
				ByteWriter r = ByteWriter.obtain();
				r.setBuffer(data, 0, data.length);
				state.normalSpan.fontSize = r.readFloat();
				int n = r.readInt();
				for (int i = 0; i < n && r.remaining() > 0; i++) {
					((TextSpan) state.spans.get(i)).fontSize = r.readFloat();
				}
				r.recycle();
			}
			textDirty = false;
		}
	}

	/**
	 * Forces a full sync, sends a one-boolean buffer to native id 0x20002, reads back the sizes,
	 * then builds the SizeF from getEndSeconds and getStartSeconds.
	 */
	public SizeF getTextSize() {
		syncTextData(true);
		ByteWriter r = ByteWriter.obtain();
		r.writeBoolean(true);
		native_setData(0x20002, r.toByteArray());
		parseTextData();
		r.recycle();
		return new SizeF(getEndSeconds(), getStartSeconds());
	}

	private void syncTextData(boolean force) {
		// force skips the key-8 check. arrayValue is refreshed before writeState, so the buffer
		// carries the current array value.
		if (force || changeTracker.containsType(8)) {
			ByteWriter w = ByteWriter.obtain();
			state.arrayValue = getArrayValue(0);
			state.writeState(w);
			native_setData(0x10007, w.toByteArray());
			w.recycle();
			textDirty = true;
		}
	}

	/**
	 * Turns flag 1024 on or off and marks key 8 only when the flag actually changes.
	 */
	public LabelObject setAutoFit(boolean adjustBounds) {
		if (adjustBounds != hasFlags(1024L)) {
			if (adjustBounds)
				addFlags(1024L);
			else
				clearFlags(1024L);
			changeTracker.addKey(8L);
		}
		return this;
	}

	@Override
	public float getSize() {
		return state.normalSpan.getSize();
	}
}
