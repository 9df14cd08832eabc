/*
 * Draws custom timelines and custom draw objects into a layer saved over the given rect with the
 * given paint, and restores the layer afterwards. Each draw turns the global progress into local
 * progress as (progress - start) / duration before calling the object's own draw. Framed timelines
 * are first shifted so that their fitted frame sits centred on the canvas.
 */
package app.media3;

import android.graphics.Rect;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.CustomDrawTimeline;
import com.alvaza.models.internal.FramedDrawTimeline;

public abstract class TimelineCanvasUtils {
   /**
    * Only translates the canvas and does not scale it. Other timeline types are left untouched.
    * Example: a 1000x500 frame on a 1080x1920 canvas gives scale min(1.08, 3.84) = 1.08 and a
    * fitted size of 1080x540, so the shift is (0, 690).
    */
   public static void centerTimelineOnCanvas(Canvas canvas, CustomDrawTimeline timeline) {
      if (timeline instanceof FramedDrawTimeline) {
         FramedDrawTimeline framed = (FramedDrawTimeline)timeline;
         int width = framed.getFrameSize().getWidth();
         int height = framed.getFrameSize().getHeight();
         float canvasWidth = canvas.getWidth() + 0.0F;
         float canvasHeight = canvas.getHeight() + 0.0F;
         // Scale the frame to fit the canvas, then center it
         float scale = Math.min(canvasWidth / (float)width, canvasHeight / (float)height);
         height = (int)((float)height * scale);
         // The offsets are half the space left over on each axis, truncated to int.
         canvas.translate((int)((canvasWidth - (float)((int)((float)width * scale))) / 2.0F), (int)((canvasHeight - (float)height) / 2.0F));
      }

   }

   public static void drawTimeline(Canvas canvas, CustomDrawTimeline timeline, float progress, Rect rect, Paint paint) {
      int saveCount = canvas.saveLayer((float)rect.left, (float)rect.top, (float)rect.right, (float)rect.bottom, paint);
      // The centring is applied after saveLayer, inside the span closed by
      // restoreToCount(saveCount).
      centerTimelineOnCanvas(canvas, timeline);
      // Example: a timeline starting at 2 with duration 4, drawn at progress 3, gets childProgress
      // 0.25.
      float childProgress = (progress - timeline.getStartTime()) / timeline.getDuration();
      LogUtil.i("CustomDrawTimelineHandl", "drawCustomTimeline: " + canvas + " " + progress + " childProgress:" + childProgress + " timeline:" + timeline);
      timeline.draw(canvas, childProgress);
      canvas.restoreToCount(saveCount);
   }

   /**
    * Unlike drawTimeline, this does no centring, and it binds the canvas object to the host before
    * each draw.
    */
   public static void drawCustomDrawObject(Canvas canvas, binding.DrawBindingHost host, CustomDrawObject drawObject, float progress, Rect rect, Paint paint) {
      CanvasObject canvasObject = drawObject.getCanvasObject();
      // An existing canvas object is cast to CanvasObjectHolder and pointed at the current canvas,
      // so it must be of that type. A new holder is made when the object has none.
      if (canvasObject == null) {
         canvasObject = new CanvasObjectHolder(canvas);
      } else {
         ((CanvasObjectHolder)canvasObject).setCanvas(canvas);
      }

      drawObject.bindCanvasObjectInternal(canvasObject, host);
      int saveCount = canvas.saveLayer((float)rect.left, (float)rect.top, (float)rect.right, (float)rect.bottom, paint);
      float timelineFrom = drawObject.getTimelineFrom();
      // Local progress is measured from the object's timelineFrom over its duration, the same way
      // as for timelines.
      drawObject.draw(canvasObject, (progress - timelineFrom) / drawObject.getDuration());
      canvas.restoreToCount(saveCount);
   }
}
