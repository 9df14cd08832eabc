/*
 * Keeps a media object's rendering groups and images in step with its internal state. Each public
 * method reads the parent group from release(), the clip group from getClipStart() and an int mode
 * from isSortWeightUnset(), then acts by mode. Modes 0 and 1 build a layout track over the clip
 * group when there is one, otherwise over an image, record the track's hasAlpha() through
 * setResolved and bind the media to the track's rect; mode 2 binds the image straight to computed
 * show bounds. The two update methods then apply HDR and fog and fade or blend the visuals through
 * applyAlphaFade. All four end by setting image and group visibility, where images stay disabled
 * unless mode 2 finds a group missing.
 */
package app.media3;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.Iterator;
import java.util.List;

public abstract class MediaObjectUpdater {
   /**
    * In mode 1 the passed image is built and bound. In mode 0 the bound image from
    * getBindedImageObject() is used instead, though that branch is entered only when the passed
    * image is non-null. Group binds pass !isFrozen(), while the mode 1 image bind always passes
    * true.
    */
   public static void updateMediaBindings(MediaObject media, ImageObject image, List images) {
      MGroup parentGroup = media.getInternalObj().release();
      MGroup clipGroup = media.getInternalObj().getClipStart();
      Rect showRect = media.getInternalObj().syncAll();
      layout.ImageBounds bounds;
      // Bounds are worked out whenever an image is given, but only the mode 2 branch reads them.
      if (image != null) {
         bounds = ImageLayoutUtils.computeShowRect(false, media, image, media.getInternalObj().getKeyFrames(), showRect, media.getInternalObj().onPrepare());
      } else {
         bounds = null;
      }

      int endSeconds = media.getInternalObj().getEndSecondsInt();
      int mode = media.getInternalObj().isSortWeightUnset();
      // The track stays null in mode 2, or when there is neither a clip group nor an image, which
      // sends applyAlphaFade down its blend path.
      layout.AnimationTrack track = null;
      if (mode == 1) {
         if (clipGroup != null) {
            track = MediaObjectBuilder.buildGroupLayer(media, clipGroup, image, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            // The alpha state of the new track is stored on the internal object before binding, so
            // it matches the rect that is about to be bound.
            media.getInternalObj().setResolved(track.hasAlpha());
            // isFrozen() ^ true is !isFrozen(), so a frozen media passes false here.
            MediaBindingApplier.bindMedia(media, endSeconds, clipGroup, track.getRect(), media.getInternalObj().isFrozen() ^ true);
         } else if (image != null) {
            track = MediaObjectBuilder.buildLayer(media, image, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, image, track.getRect(), true);
         }
      } else if (mode == 0) {
         if (clipGroup != null) {
            track = MediaObjectBuilder.buildGroupLayer(media, clipGroup, media.getBindedImageObject(), media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, clipGroup, track.getRect(), media.getInternalObj().isFrozen() ^ true);
         } else if (image != null) {
            track = MediaObjectBuilder.buildLayer(media, media.getBindedImageObject(), media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, media.getBindedImageObject(), track.getRect(), media.getInternalObj().isFrozen() ^ true);
         }
      } else if (mode == 2 && image != null) {
         // Mode 2 builds no track and binds the precomputed show bounds, so track remains null for
         // the fade step.
         MediaBindingApplier.bindMedia(media, endSeconds, image, bounds, media.getInternalObj().isFrozen() ^ true);
      }

      // The effects run after binding and get the clip group as is, even when it is null.
      LayerEffectUtils.applyHdr(clipGroup, media);
      LayerEffectUtils.applyFog(clipGroup, media);
      applyAlphaFade(track, media, clipGroup, image, images);
      // parentEnabled is never reassigned, so a non-null parent group always ends up enabled.
      boolean parentEnabled = true;
      boolean bothGroups = true;
      if (image != null) {
         // Example: mode 2 with a clip group but no parent group makes bothGroups false, so the
         // image is enabled; with both groups present the image is disabled.
         if (mode == 2) {
            if (clipGroup == null || parentGroup == null) {
               bothGroups = false;
            }

            image.setFlagEnabled(bothGroups ^ true);
         } else {
            image.setFlagEnabled(false);
         }
      } else if (images != null) {
         Iterator iterator = images.iterator();

         while(iterator.hasNext()) {
            ImageObject item = (ImageObject)iterator.next();
            item.setFlagEnabled(false);
         }
      }

      if (clipGroup != null) {
         clipGroup.setFlagEnabled(true);
      }

      if (parentGroup != null) {
         parentGroup.setFlagEnabled(parentEnabled);
      }

   }

   /**
    * Works like updateMediaBindings, but modes 0 and 1 always use the bound image, and a missing
    * bound image leaves no track. The mode 0 clip group bind always passes true. The caller's
    * enabled flag, not true, is applied to both groups at the end.
    */
   public static void updateMediaBindingsWithFlag(MediaObject media, ImageObject image, List images, boolean enabled) {
      MGroup parentGroup = media.getInternalObj().release();
      MGroup clipGroup = media.getInternalObj().getClipStart();
      int endSeconds = media.getInternalObj().getEndSecondsInt();
      int mode = media.getInternalObj().isSortWeightUnset();
      layout.AnimationTrack track;
      if (mode == 1) {
         ImageObject bound = media.getBindedImageObject();
         if (clipGroup != null) {
            track = MediaObjectBuilder.buildGroupLayer(media, clipGroup, bound, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, clipGroup, track.getRect(), media.getInternalObj().isFrozen() ^ true);
         } else if (bound == null) {
            track = null;
         } else {
            track = MediaObjectBuilder.buildLayer(media, bound, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, bound, track.getRect(), true);
         }
      } else if (mode == 0) {
         ImageObject bound = media.getBindedImageObject();
         if (clipGroup != null) {
            track = MediaObjectBuilder.buildGroupLayer(media, clipGroup, bound, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, clipGroup, track.getRect(), true);
         } else if (bound == null) {
            track = null;
         } else {
            track = MediaObjectBuilder.buildLayer(media, bound, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare());
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMedia(media, endSeconds, bound, track.getRect(), true);
         }
      } else {
         if (mode == 2 && image != null) {
            // The show rect and bounds are worked out only in the mode 2 branch, because only that
            // branch binds to them.
            Rect showRect = media.getInternalObj().syncAll();
            layout.ImageBounds bounds = ImageLayoutUtils.computeShowRect(false, media, image, media.getInternalObj().getKeyFrames(), showRect, media.getInternalObj().onPrepare());
            MediaBindingApplier.bindMedia(media, endSeconds, image, bounds, media.getInternalObj().isFrozen() ^ true);
         }

         track = null;
      }

      LayerEffectUtils.applyHdr(clipGroup, media);
      LayerEffectUtils.applyFog(clipGroup, media);
      applyAlphaFade(track, media, clipGroup, image, images);
      boolean bothGroups = true;
      if (image != null) {
         if (mode == 2) {
            if (clipGroup == null || parentGroup == null) {
               bothGroups = false;
            }

            image.setFlagEnabled(bothGroups ^ true);
         } else {
            image.setFlagEnabled(false);
         }
      } else if (images != null) {
         Iterator iterator = images.iterator();

         while(iterator.hasNext()) {
            ImageObject item = (ImageObject)iterator.next();
            item.setFlagEnabled(false);
         }
      }

      // Both groups take the caller's flag, so passing false hides them even though images were
      // just set up.
      if (clipGroup != null) {
         clipGroup.setFlagEnabled(enabled);
      }

      if (parentGroup != null) {
         parentGroup.setFlagEnabled(enabled);
      }

   }

   /**
    * Chooses between opacity and blending from the track. If the track has alpha, the image (or
    * each listed image) and then the group get opacity 1.0. If the track has no alpha, only a
    * group gets a blend. If there is no track, the image or each listed image is blended from the
    * media. A track without alpha and without a group changes nothing.
    */
   private static void applyAlphaFade(layout.AnimationTrack track, MediaObject media, MGroup group, ImageObject image, List images) {
      Iterator iterator;
      ImageObject item;
      if (track != null) {
         // The opacity is fixed at 1.0, so the alpha path makes the visuals fully opaque.
         float opacity = 1.0F;
         if (track.hasAlpha()) {
            if (image != null) {
               MediaUtils.applyOpacityToVisual(image, 1.0F);
            } else if (images != null) {
               iterator = images.iterator();

               while(iterator.hasNext()) {
                  item = (ImageObject)iterator.next();
                  MediaUtils.applyOpacityToVisual(item, opacity);
               }
            }

            if (group != null) {
               MediaUtils.applyOpacityToVisual(group, opacity);
               // Returning here skips nothing after it, since the other branches are exclusive.
               return;
            }
         } else if (group != null) {
            MediaUtils.applyBlendToGroup(media, group);
            return;
         }
      } else if (image != null) {
         MediaUtils.applyBlendFromMedia(media, image);
      } else if (images != null) {
         iterator = images.iterator();

         while(iterator.hasNext()) {
            item = (ImageObject)iterator.next();
            MediaUtils.applyBlendFromMedia(media, item);
         }
      }

   }

   /**
    * Rebinds timing through buildTimeline and bindMediaTimeline instead of buildLayer and
    * bindMedia. Modes 0 and 1 take identical steps. No effects or fade are applied, and only the
    * final visibility step is shared with the update methods.
    */
   public static void refreshMediaBindings(MediaObject media, ImageObject image, List images) {
      MGroup parentGroup = media.getInternalObj().release();
      MGroup clipGroup = media.getInternalObj().getClipStart();
      Rect showRect = media.getInternalObj().syncAll();
      layout.ImageBounds bounds = null;
      if (image != null) {
         bounds = ImageLayoutUtils.computeShowRect(false, media, image, media.getInternalObj().getKeyFrames(), showRect, media.getInternalObj().onPrepare());
      }

      int mode = media.getInternalObj().isSortWeightUnset();
      layout.AnimationTrack track;
      switch(mode) {
      case 0:
         if (clipGroup != null) {
            track = MediaObjectBuilder.buildTimeline(false, media, image, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare(), clipGroup);
            media.getInternalObj().setResolved(track.hasAlpha());
            // A frozen media still gets a new track and alpha state, but its clip group is not
            // rebound.
            if (!media.getInternalObj().isFrozen()) {
               MediaBindingApplier.bindMediaTimeline(media, clipGroup, track.getRect());
            }
         } else if (image != null) {
            track = MediaObjectBuilder.buildTimeline(false, media, image, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare(), image);
            media.getInternalObj().setResolved(track.hasAlpha());
            // The image branch binds even when the media is frozen.
            MediaBindingApplier.bindMediaTimeline(media, image, track.getRect());
         }
         break;
      case 1:
         if (clipGroup != null) {
            track = MediaObjectBuilder.buildTimeline(false, media, image, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare(), clipGroup);
            media.getInternalObj().setResolved(track.hasAlpha());
            if (!media.getInternalObj().isFrozen()) {
               MediaBindingApplier.bindMediaTimeline(media, clipGroup, track.getRect());
            }
         } else if (image != null) {
            track = MediaObjectBuilder.buildTimeline(false, media, image, media.getInternalObj().syncAll(), media.getInternalObj().onPrepare(), image);
            media.getInternalObj().setResolved(track.hasAlpha());
            MediaBindingApplier.bindMediaTimeline(media, image, track.getRect());
         }
         break;
      case 2:
         // Mode 2 binds the precomputed bounds, and only for an unfrozen media.
         if (image != null && !media.getInternalObj().isFrozen()) {
            MediaBindingApplier.bindMediaTimeline(media, image, bounds);
         }
      }

      boolean parentEnabled = true;
      boolean bothGroups = true;
      if (image != null) {
         if (mode == 2) {
            if (clipGroup == null || parentGroup == null) {
               bothGroups = false;
            }

            image.setFlagEnabled(bothGroups ^ true);
         } else {
            image.setFlagEnabled(false);
         }
      } else if (images != null) {
         Iterator iterator = images.iterator();

         while(iterator.hasNext()) {
            ImageObject item = (ImageObject)iterator.next();
            item.setFlagEnabled(false);
         }
      }

      if (clipGroup != null) {
         clipGroup.setFlagEnabled(true);
      }

      if (parentGroup != null) {
         parentGroup.setFlagEnabled(parentEnabled);
      }

   }

   /**
    * Only mode 1 changes timing here. trimToTimeline runs first, then a parent group with a null
    * sort weight gets the media's timeline span. The visibility step runs for every mode.
    */
   public static void syncGroupTiming(MediaObject media, ImageObject image, List images) {
      MGroup parentGroup = media.getInternalObj().release();
      MGroup clipGroup = media.getInternalObj().getClipStart();
      int mode = media.getInternalObj().isSortWeightUnset();
      if (mode == 1) {
         MediaObjectBuilder.trimToTimeline(media, image);
         if (parentGroup != null && media.getInternalObj().getSortWeight() == null) {
            // The parent group takes the converted int values from MiscUtils.s2ms, while
            // setOffsets keeps the raw timeline values.
            int fromMs = MiscUtils.s2ms(media.getTimelineFrom());
            int toMs = MiscUtils.s2ms(media.getTimelineTo());
            media.getInternalObj().setOffsets(media.getTimelineFrom(), media.getTimelineTo());
            parentGroup.setTimeline(fromMs, toMs);
         }
      }

      boolean parentEnabled = true;
      boolean bothGroups = true;
      if (image != null) {
         if (mode == 2) {
            if (clipGroup == null || parentGroup == null) {
               bothGroups = false;
            }

            image.setFlagEnabled(bothGroups ^ true);
         } else {
            image.setFlagEnabled(false);
         }
      } else if (images != null) {
         Iterator iterator = images.iterator();

         while(iterator.hasNext()) {
            ImageObject item = (ImageObject)iterator.next();
            item.setFlagEnabled(false);
         }
      }

      if (clipGroup != null) {
         clipGroup.setFlagEnabled(true);
      }

      if (parentGroup != null) {
         parentGroup.setFlagEnabled(parentEnabled);
      }

   }
}
