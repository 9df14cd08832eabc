/*
 * Decides whether a whole project reduces to one unchanged media clip, returning that media object
 * or null. It returns null as soon as anything else is present: background audio, backgrounds, a
 * nonzero export rotation, picture-in-picture, effects, a watermark, a trailer, or any sticker,
 * text, audio, transition, subtitle, overlay or custom draw. Null and empty lists both count as
 * absent.
 */
package app.media3;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;

import java.util.List;

public abstract class SingleMediaResolver {

	/**
	 * The scenes list must be non-null, because its size is read without a check. Every other list
	 * may be null.
	 */
	public static MediaObject resolveSingleMedia(float aspectRatio,
			int targetWidth, int exportRotation, boolean hasPip,
			List effects, WatermarkBuilder watermark, Trailer trailer,
			List scenes, List stickers, List texts, List audios,
			List transitions, List subtitles, List overlays,
			List customDraws, List backgrounds,
			List bgAudios) {
		if (bgAudios != null && !bgAudios.isEmpty()) {
			return null;
		}

		if (backgrounds != null && !backgrounds.isEmpty()) {
			return null;
		}

		if (exportRotation != 0) {
			return null;
		}
		if (hasPip) {
			return null;
		}
		if (effects != null && !effects.isEmpty()) {
			return null;
		}
		if (watermark != null) {
			return null;
		}
		if (trailer != null) {
			return null;
		}

		MediaObject mediaObject = null;
		List<Scene> sceneList = scenes;
		// The single scene must hold exactly one media, and that media must report isPlainMedia();
		// anything else clears the candidate.
		if (1 == sceneList.size()) { // 尝试主轨道
			List<MediaObject> list = sceneList.get(0).getAllMedia();
			if (list != null && 1 == list.size()) {
				mediaObject = list.get(0);
			}
			if (mediaObject != null && !mediaObject.getInternalObj().isPlainMedia()) {
				mediaObject = null;
			}
		}
		if (mediaObject == null) { // 非主轨道
			return null;
		}

		// The width must equal the target exactly, with no tolerance for scaling.
		if (mediaObject.getWidth() != targetWidth) {
			return null;
		}

		// This is an exact float comparison. A 1920x1080 media gives 1920 / 1080f, so the caller
		// must pass that same float. A zero height yields infinity or NaN, which does not match a
		// finite ratio.
		if (mediaObject.getWidth() / (float) mediaObject.getHeight() != aspectRatio) {
			return null;
		}

		if (stickers != null && !stickers.isEmpty()) {
			return null;
		}
		if (texts != null && !texts.isEmpty()) {
			return null;
		}
		if (audios != null && !audios.isEmpty()) {
			return null;
		}
		if (transitions != null && !transitions.isEmpty()) {
			return null;
		}
		if (subtitles != null && !subtitles.isEmpty()) {
			return null;
		}
		if (overlays != null && !overlays.isEmpty()) {
			return null;
		}
		if (customDraws != null && !customDraws.isEmpty()) {
			return null;
		}
		return mediaObject;
	}

}
