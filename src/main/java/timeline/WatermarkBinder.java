/*
 * Binds a dewatermark object to the internal object that draws it. Mosaic and blur build a timed
 * BindingHolder from the object's caption, while watermark uses its created animation effect. Any
 * other type leaves the object unbound.
 */
package timeline;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.BindingHolder;
import com.alvaza.utils.MiscUtils;

import app.media3.CaptionUtils;

public abstract class WatermarkBinder {
    public static void bindWatermark(DewatermarkObject dewatermarkObject, BaseVirtual.Size size) {
        if (dewatermarkObject.getType() == DewatermarkObject.Type.mosaic || dewatermarkObject.getType() == DewatermarkObject.Type.blur) {
            CaptionLiteObject lite = dewatermarkObject.getLiteObject();
            if (lite == null) {
                // The caption is built on demand. On InvalidArgumentException the stack trace is
                // printed and the object stays unbound.
                try {
                    dewatermarkObject.apply(false);
                    lite = dewatermarkObject.getLiteObject();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (lite != null) {
                SEO seo = CaptionUtils.createSeo(lite, size);
                // The holder spans the object's timeline start to end, both converted with s2ms,
                // and is applied before it is bound.
                BindingHolder holder = new BindingHolder(seo, MiscUtils.s2ms(dewatermarkObject.getTimelineStart()), MiscUtils.s2ms(dewatermarkObject.getTimelineEnd()),
                        dewatermarkObject.getType(),
                        dewatermarkObject.getValue());
                holder.apply();
                dewatermarkObject.bindInternalObject(holder);
            }
        } else if (dewatermarkObject.getType() == DewatermarkObject.Type.watermark) {
            AnimationEffects effect = dewatermarkObject.createEffect();
            if (effect != null) {
                dewatermarkObject.bindInternalObject(effect);
            }
        }
    }
}
