/*
 * Rebuilds the preview visuals of timeline items after their settings change. Each rebind method
 * follows one pattern: read the item's current bound object, clear the binding, and remove that
 * object's visual from the visual editor. It then builds a new bound object and inserts its visual
 * at the anchor. Media updates choose how much to rebuild from updatePart and delegate the work to
 * MediaHelper. setConfig must be called before any method that reads size, callback or config,
 * because those fields start as null.
 */
package timeline;

import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.case_;
import com.alvaza.models.internal.else_;
import com.alvaza.models.internal.for_;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.caption.CaptionBinder;
import app.caption.CaptionConverter;
import app.caption.CaptionSeoFactory;
import app.caption.CaptionVisualDispatch;
import app.caption.VisualListener;
import app.media3.AnimationEffectBuilder;
import app.media3.CaptionSequenceBuilder;
import app.media3.MediaObjectBuilder;

import ext.PipEditor;

public class PreviewUpdater {
    private final PipEditor editor;
    /**
     * Set only by setConfig. The callback goes to caption building, the size to every rebuild, and
     * config is passed on as the media's audio filter parameters.
     */
    private CaptionSequenceBuilder callback;
    private BaseVirtual.Size size;
    private for_ config;

    public PreviewUpdater(PipEditor editor) {
        this.editor = editor;
    }

    /**
     * Only the preview size and the doodle's config and content are refreshed; anchor and
     * enterAnim are not used.
     */
    public void refreshDoodle(Doodle doodle, VisualM anchor, boolean enterAnim) {
        doodle.setPreviewSize(size.width, size.height);
        doodle.refreshConfig(false);
        doodle.refresh(false, true);
    }

    public void insertVisual(VisualM visual, VisualM anchor, boolean enterAnim, boolean notify) {
        editor.getVisualEditor().a(visual, anchor, enterAnim, notify);
    }

    public void removeVisual(VisualM visual, boolean exitAnim) {
        editor.getVisualEditor().a(visual, exitAnim);
    }

    public void rebindWatermark(DewatermarkObject dewatermarkObject, VisualM anchor, boolean notify) {
        // Read before bindInternalObject(null) clears it, so the old visual can still be found and
        // removed.
        final Object bindObject = dewatermarkObject.getBindObject();
        dewatermarkObject.bindInternalObject(null);
        if (bindObject instanceof AnimationEffects) {
            // A binding is handled only if it is either an AnimationEffects, which is removed
            // directly, or an else_, whose b() result is removed. Any other kind has no visual
            // removed or inserted.
            removeVisual((AnimationEffects) bindObject, false);
        } else if (bindObject instanceof else_) {
            removeVisual(((else_) bindObject).b(), false);
        }
        // WatermarkBinder creates the new binding; if it binds nothing, no visual is inserted.
        WatermarkBinder.bindWatermark(dewatermarkObject, size);
        final Object bindObject1 = dewatermarkObject.getBindObject();
        if (bindObject1 instanceof AnimationEffects) {
            insertVisual((AnimationEffects) bindObject1, anchor, false, notify);
        } else if (bindObject1 instanceof else_) {
            insertVisual(((else_) bindObject1).b(), anchor, false, notify);
        }
    }

    public void rebindEffect(EffectInfo info, VisualM anchor, boolean notify) {
        final Object bindObject = info.getBindObject();
        info.bindInternalObject(null);
        // A visual is removed only for a case_ binding, and only when its insertion visual is not
        // null.
        if (bindObject instanceof case_) {
            VisualM visual = ((case_) bindObject).getInsertAtImp();
            if (visual != null) {
                removeVisual(visual, false);
            }
        }
        AnimationEffectBuilder.applyEffectInfo(info);
        final Object bindObject1 = info.getBindObject();
        if (bindObject1 instanceof case_) {
            VisualM visual = ((case_) bindObject1).getInsertAtImp();
            if (visual != null) {
                insertVisual(visual, anchor, false, notify);
            }
        }
    }

    public void rebindMultiple(EffectMultiple effectMultiple, VisualM anchor, boolean notify) {
        final Object bindObject = effectMultiple.getBindObject();
        effectMultiple.bindInternalObject(null);
        // This binding is a list of case_ items. Every non-null visual from the old list is
        // removed, then every non-null visual from the new list is inserted at the same anchor.
        if (bindObject instanceof List) {
            List<case_> effectClip = (List<case_>) bindObject;
            int size = effectClip.size();
            for (int i = 0; i < size; i++) {
                VisualM visual = effectClip.get(i).getInsertAtImp();
                if (visual != null) {
                    removeVisual(visual, false);
                }
            }
        }
        AnimationEffectBuilder.applyEffectMultiple(effectMultiple);
        final Object bindObject1 = effectMultiple.getBindObject();
        if (bindObject1 instanceof List) {
            List<case_> effectClip = (List<case_>) bindObject1;
            int size = effectClip.size();
            for (int i = 0; i < size; i++) {
                VisualM visual = effectClip.get(i).getInsertAtImp();
                if (visual != null) {
                    insertVisual(visual, anchor, false, notify);
                }
            }
        }
    }

    public void updateMedia(MediaObject object, VisualM anchor, boolean enterAnim, int updatePart, boolean notify) {
        // updatePart 1 rebuilds only the layer in place, 2 rebuilds only the doodle, and any other
        // value tears down and rebuilds the whole group.
        if (updatePart == 1) {
            final MGroup r = object.getInternalObj().r();
            Rect destination = new Rect(0, 0, size.width, size.height);
            if (r != null) {
                // With a group, the group layer is rebuilt over the full preview size; without
                // one, the bound image is rebuilt as a single full-size layer.
                MediaObjectBuilder.buildGroupLayer(object, r, object.getBindedImageObject(), destination, new Rect(destination));
                r.b(true);
            } else {
                MediaObjectBuilder.buildLayer(object, object.getBindedImageObject(), destination, new Rect(destination));
                object.getBindedImageObject().b(true);
            }
            MediaHelper.refreshMask(object);
        } else if (updatePart == 2) {
            MediaHelper.removeDoodle(editor, object, false);
            MediaHelper.refreshDoodle(editor, object, size, anchor, enterAnim, notify);
            MediaHelper.refreshMask(object);
        } else {
            // The animation list is copied before unbindChildGroup, so applyDoodleChanges rebinds
            // from a snapshot that the teardown cannot change. A null list stays null, and then no
            // animations are bound.
            List list = object.getInternalObj().m();
            List tmp = list;
            if (list != null) {
                tmp = new ArrayList(list);
            }
            MediaHelper.unbindChildGroup(editor, object, false);
            // Preview rebuilds always pass false for the entry animation and for export mode.
            MediaHelper.applyDoodleChanges(editor, object, size, config, anchor, false, notify, tmp, false);
        }
    }

    public void updatePicture(PEImageObject object, VisualM anchor, boolean enterAnim, int updatePart, boolean notify) {
        // Pictures update through their internal media object, following the same updatePart
        // rules.
        updateMedia(object.getInternal(), anchor, enterAnim, updatePart, notify);
    }


    public void refreshParticle(Particle particle, VisualM anchor, boolean enterAnim) {
        particle.refreshConfig();
    }

    public void refreshCaption(CaptionLiteObject caption, VisualM anchor, boolean enterAnim) {
        // A new binder is made on each call. The old caption binding is released before the new
        // one is bound, and then the visual editor refreshes once.
        final CaptionBinder builder = new CaptionBinder(callback);
        builder.setSize(size);
        CaptionBinder.releaseCaption(editor.getVisualEditor(), caption, null);
        builder.bindCaption(editor.getVisualEditor(), caption, null, anchor);
        editor.getVisualEditor().refresh();
    }


    public void refreshVisuals(List visuals, VisualM anchor, boolean enterAnim, boolean notify) {
        if (visuals != null) {
            Iterator<VisualM> iterator = visuals.iterator();
            while (iterator.hasNext()) {
                insertVisual(iterator.next(), anchor, enterAnim, notify);


            }
        }
    }


    public void removeVisuals(List visuals, boolean exitAnim) {
        if (visuals != null) {
            Iterator<VisualM> iterator = visuals.iterator();
            while (iterator.hasNext()) {
                removeVisual(iterator.next(), exitAnim);
            }
        }
    }


    public void setConfig(CaptionSequenceBuilder callback, BaseVirtual.Size size, for_ config) {
        this.callback = callback;
        this.size = size;
        this.config = config;
    }

    public void refreshCaptionExt(VisualListener visualListener, CaptionExtObject extObject, VisualM anchor, boolean layoutChanged) {
        // A layout change rebuilds all bindings. Otherwise the current bound visuals are hidden
        // and a freshly converted caption is dispatched at the anchor. The visual listener
        // refreshes in both cases.
        if (layoutChanged) {
            CaptionSeoFactory.refreshBindings(visualListener, extObject, size, callback, false);
        } else {
            final CaptionSeo captionSeo = extObject.getBindInternalObject();
            if (captionSeo != null) {
                CaptionVisualDispatch.dispatchVisibility(visualListener, captionSeo, false);
            }
            final Object s = CaptionConverter.convert(extObject, size, callback, false, false);
            // If conversion returns null, nothing is dispatched and the old visuals stay hidden.
            if (s != null) {
                CaptionVisualDispatch.dispatchVisuals(visualListener, (CaptionSeo) s, anchor, false, layoutChanged);
            }
        }
        visualListener.refresh();
    }
}
