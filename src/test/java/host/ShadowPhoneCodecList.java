/*
 * Shadow of MediaCodecList that puts one AVC encoder in front of Robolectric's own list: the count
 * is one higher and each index is shifted by one. The encoder is built on first request and kept
 * in a static field, so every lookup and every test sees the same MediaCodecInfo.
 */
package host;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The host's codecs as a phone has them: an H.264 encoder is listed from the start (Robolectric
 * lists none), so the SDK finds its video encoder's profiles when the app starts it. Codecs a
 * test adds follow it. Registered in robolectric.properties for every test and the start command.
 */
@Implements(MediaCodecList.class)
public class ShadowPhoneCodecList extends ShadowMediaCodecList {
    /**
     * Built lazily by getNewCodecInfoAt(0) and never reset.
     */
    private static MediaCodecInfo avc;

    @Implementation
    protected static int native_getCodecCount() {
        return ShadowMediaCodecList.native_getCodecCount() + 1;
    }

    @Implementation
    protected static MediaCodecInfo getNewCodecInfoAt(int index) {
        // Index 1 and above read Robolectric's list one place earlier, so index 2 returns its
        // codec 1; index 0 gives the added encoder.
        if (index > 0) {
            return ShadowMediaCodecList.getNewCodecInfoAt(index - 1);
        }
        if (avc == null) {
            // The encoder reports a single profile level, AVC Baseline at level 3.1.
            MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
            baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            // Its only colour format is COLOR_FormatSurface, so it takes its input through a
            // surface.
            avc = MediaCodecInfoBuilder.newBuilder().setName("phone.avc.encoder").setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline})
                            .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                    .build();
        }
        return avc;
    }
}
