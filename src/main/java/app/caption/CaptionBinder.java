/*
 * Connects caption models to the editor's visual timeline. Bind methods build SEO lists from
 * captions, through CaptionUtils for animated captions or the owning CaptionSequenceBuilder
 * otherwise. They store each list on its caption model with bindInternalObject, append it to a
 * caller-supplied list, and hand each SEO with a non-empty time range to the listener or delegate.
 * The remove and unbind methods detach the stored lists first and then take each SEO out again.
 * The size from setSize is passed to CaptionUtils and CaptionSeoFactory whenever SEOs are created
 * or re-applied, so it should be set before binding.
 */
package app.caption;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;

import app.media3.CaptionSequenceBuilder;
import app.media3.CaptionUtils;
import delegate.EditorDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaptionBinder {
    /**
     * Canvas size handed to CaptionUtils and CaptionSeoFactory; stays null until setSize is
     * called.
     */
    private BaseVirtual.Size size;
    /**
     * Builder that produces SEO lists for non-animated captions and receives list updates and
     * transform effects.
     */
    private CaptionSequenceBuilder owner;

    public CaptionBinder(CaptionSequenceBuilder owner) {
        this.owner = owner;
    }

    /**
     * Linear search for the first caption whose keyOf value equals str. Returns null when none
     * matches; with duplicate keys only the first is found.
     */
    private CaptionLiteObject findCaption(List list, String str) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CaptionLiteObject captionLiteObject = (CaptionLiteObject) list.get(i);
            if (TextUtils.equals(CaptionBinder.keyOf(captionLiteObject), str)) {
                return captionLiteObject;
            }
        }
        return null;
    }

    /**
     * With z2 true, every bound SEO has its key frames cleared and the full caption state
     * re-applied; with z2 false, only the caption's flip type is copied. Either way the owner is
     * then told about the updated list, with z passed through unchanged. A null caption, or one
     * with no bound list, is ignored.
     */
    private void updateBinding(CaptionLiteObject captionLiteObject, boolean z, boolean z2) {
        if (captionLiteObject != null) {
            List<SEO> bindInternalObject = captionLiteObject.getBindInternalObject();
            if (bindInternalObject != null) {
                if (z2) {
                    for (SEO seo : bindInternalObject) {
                        seo.setKeyFrames((List) null);
                        CaptionUtils.applyToSeo(seo, captionLiteObject, this.size);
                    }
                } else {
                    for (SEO seo : bindInternalObject) {
                        CaptionUtils.applyFlipType(captionLiteObject.getFlipType(), seo);
                    }
                }
                this.owner.updateSeoList(captionLiteObject, bindInternalObject, z);
            }
        }
    }

    /**
     * Reverses bindCaption. The SEO list is detached from the caption before anything is removed,
     * each SEO is taken out of list and the editor, and the emptied list is cleared. Bound audio
     * is removed from the editor, but the caption keeps its audio list.
     */
    public static void releaseCaption(EditorDelegate editorDelegate, CaptionLiteObject captionLiteObject, List list) {
        if (editorDelegate == null) {
            return;
        }
        List<SEO> bindInternalObject = captionLiteObject.getBindInternalObject();
        if (bindInternalObject != null) {
            captionLiteObject.bindInternalObject(null);
            for (SEO seo : bindInternalObject) {
                removeSeo(editorDelegate, list, seo);
            }
            if (list != null) {
                // Also drops the bound list itself if list holds it as a single element.
                list.remove(bindInternalObject);
            }
            bindInternalObject.clear();
        }
        List<AudioObject> bindInternalAudioList = captionLiteObject.getBindInternalAudioList();
        if (bindInternalAudioList != null) {
            int size = bindInternalAudioList.size();
            for (int i = 0; i < size; i++) {
                editorDelegate.removeAudio(bindInternalAudioList.get(i));
            }
        }
    }

    private static void removeSeo(EditorDelegate editorDelegate, List list, SEO seo) {
        if (seo != null) {
            if (list != null) {
                list.remove(seo);
            }
            // Same non-empty time range test as attachSeo, so only SEOs that were handed to the
            // editor are removed from it; a SEO whose start equals its end is dropped from list
            // only.
            if (seo.getTimelineStart() < seo.getTimelineEnd() && editorDelegate != null) {
                editorDelegate.removeVisual(seo, false);
            }
        }
    }

    private void attachSeo(VisualListener visualListener, SEO seo, VisualM visualM) {
        if (visualListener == null) {
            return;
        }
        if (seo != null && seo.getTimelineStart() < seo.getTimelineEnd()) {
            visualListener.replaceVisual(seo, visualM, false, false);
        }
    }

    private boolean isAnimated(CaptionLiteObject captionLiteObject) {
        return captionLiteObject.isAnimTypeByAnimationList();
    }

    /**
     * Identity used as the map key for bound SEO lists: the byte content as text when bytes exist
     * (bytes {1, 2} give "[1, 2]"), otherwise the path. Captions with equal bytes, or with no
     * bytes and equal paths, get the same key.
     */
    public static String keyOf(CaptionLiteObject captionLiteObject) {
        byte[] bytes = captionLiteObject.getBytes();
        return bytes != null ? Arrays.toString(bytes) : captionLiteObject.getPath();
    }

    public void setSize(BaseVirtual.Size size) {
        this.size = size;
    }

    /**
     * Forwards rectF, i and f unchanged to the owner for the caption's bound SEO list; a null
     * caption or a missing list does nothing.
     */
    public void transformCaption(CaptionLiteObject captionLiteObject, RectF rectF, int i, float f) {
        List bindInternalObject;
        if (captionLiteObject != null && (bindInternalObject = captionLiteObject.getBindInternalObject()) != null) {
            this.owner.applyEffectsToList(bindInternalObject, rectF, i, f);
        }
    }

    public void rebindCaption(CaptionLiteObject captionLiteObject, boolean z) {
        updateBinding(captionLiteObject, z, true);
    }

    /**
     * Re-applies stored bindings. Each map key is matched back to a caption in captionObject's
     * list, and keys with no match are skipped. A null map fails the instanceof test, so nothing
     * happens.
     */
    public void restoreBindings(CaptionObject captionObject) {
        Map bindInternalObject = captionObject.getBindInternalObject();
        if (!(bindInternalObject instanceof Map)) {
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) bindInternalObject.entrySet()) {
            CaptionLiteObject findCaption = findCaption(captionObject.getList(), (String) entry.getKey());
            if (findCaption != null) {
                // Animated captions get their state re-applied directly and each SEO's flag
                // disabled; other captions are refreshed through the owner.
                if (isAnimated(findCaption)) {
                    for (SEO seo : (List<SEO>) entry.getValue()) {
                        CaptionUtils.applyToSeo(seo, findCaption, this.size);
                        seo.setFlagEnabled(false);
                    }
                } else {
                    this.owner.updateSeoList(findCaption, (List) entry.getValue(), false);
                }
            }
        }
    }

    /**
     * The list is bound to the caption before any SEO goes to the editor, so getBindInternalObject
     * already returns it during attachment. Audio is added next, and a single refresh follows.
     * list may be null. The delegate is passed where attachSeo expects a VisualListener.
     */
    public void bindCaption(EditorDelegate editorDelegate, CaptionLiteObject captionLiteObject, List list, VisualM visualM) {
        if (editorDelegate == null) {
            return;
        }
        List<SEO> createSeoList = CaptionUtils.createSeoList(captionLiteObject, this.size);
        if (list != null) {
            list.addAll(createSeoList);
        }
        captionLiteObject.bindInternalObject(createSeoList);
        for (SEO seo : createSeoList) {
            attachSeo(editorDelegate, seo, visualM);
        }
        List<AudioObject> bindInternalAudioList = captionLiteObject.getBindInternalAudioList();
        if (bindInternalAudioList != null) {
            int size = bindInternalAudioList.size();
            for (int i = 0; i < size; i++) {
                editorDelegate.addAudio(bindInternalAudioList.get(i));
            }
        }
        editorDelegate.refresh();
    }

    /**
     * Detaches the whole key-to-list map first, then removes every SEO from list and the editor
     * and empties each list and the map. A null map is a no-op.
     */
    public void unbindAll(EditorDelegate editorDelegate, CaptionObject captionObject, List list) {
        if (editorDelegate == null) {
            return;
        }
        HashMap<String, List<SEO>> bindInternalObject = captionObject.getBindInternalObject();
        if (bindInternalObject != null) {
            captionObject.bindInternalObject(null);
            for (Map.Entry<String, List<SEO>> entry : bindInternalObject.entrySet()) {
                if (entry != null) {
                    Iterator<SEO> it = entry.getValue().iterator();
                    while (it.hasNext()) {
                        removeSeo(editorDelegate, list, it.next());
                    }
                    entry.getValue().clear();
                }
            }
            bindInternalObject.clear();
        }
    }

    /**
     * Builds one SEO list per caption, keyed by keyOf in caption order, and records the map on
     * captionObject before attaching anything; it then attaches in the same order. list must not
     * be null here. When two captions share a key, the later list takes the earlier one's map
     * entry, while both lists are still added to list.
     */
    public void bindAll(EditorDelegate editorDelegate, CaptionObject captionObject, List list, VisualM visualM) {
        if (editorDelegate == null) {
            return;
        }
        LinkedHashMap<String, List<SEO>> linkedHashMap = new LinkedHashMap<>();
        for (CaptionLiteObject captionLiteObject : captionObject.getList()) {
            List<SEO> buildSeoList = isAnimated(captionLiteObject) ? CaptionUtils.createSeoList(captionLiteObject, this.size) : this.owner.buildSeoList(captionLiteObject);
            linkedHashMap.put(keyOf(captionLiteObject), buildSeoList);
            list.addAll(buildSeoList);
        }
        captionObject.bindInternalObject(linkedHashMap);
        for (Map.Entry<String, List<SEO>> entry : linkedHashMap.entrySet()) {
            if (entry != null) {
                Iterator<SEO> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    attachSeo(editorDelegate, it.next(), visualM);
                }
            }
        }
    }

    /**
     * Rebuilds the ext caption's bindings through CaptionSeoFactory with the flag true, then
     * refreshes once.
     */
    public void attachExtCaption(VisualListener visualListener, CaptionExtObject caption) {
        if (visualListener == null || caption == null) {
            return;
        }
        CaptionSeoFactory.refreshBindings(visualListener, caption, this.size, this.owner, true);
        visualListener.refresh();
    }

    /**
     * Creates SEOs for the mask caption, binds them to it, attaches them and records them on seo
     * as its mask. seo must be non-null whenever a mask exists. Nothing happens when
     * getMaskLiteObject(true) returns null.
     */
    public void bindMaskCaption(VisualListener visualListener, CaptionExtObject caption, CaptionSeo seo, VisualM visualM) {
        if (visualListener == null || caption == null) {
            return;
        }
        CaptionLiteObject maskLiteObject = caption.getMaskLiteObject(true);
        if (maskLiteObject != null) {
            List createSeoList = CaptionUtils.createSeoList(maskLiteObject, this.size);
            maskLiteObject.bindInternalObject(createSeoList);
            Iterator it = createSeoList.iterator();
            while (it.hasNext()) {
                attachSeo(visualListener, (SEO) it.next(), visualM);
            }
            seo.setMaskCaption(createSeoList);
        }
    }

    /**
     * Removes mask SEOs, bound caption SEOs and labels from the listener without the time range
     * test that removeSeo uses, detaching each bound list from its model before clearing it. Then
     * the first CaptionSeo in list whose id equals the ext caption's id is dropped.
     */
    public void removeExtCaption(VisualListener visualListener, CaptionExtObject captionExtObject, List list) {
        if (visualListener == null) {
            return;
        }
        CaptionLiteObject maskLiteObject = captionExtObject.getMaskLiteObject(false);
        if (maskLiteObject != null) {
            List<SEO> bindInternalObject = maskLiteObject.getBindInternalObject();
            if (bindInternalObject != null) {
                maskLiteObject.bindInternalObject(null);
                for (SEO seo : bindInternalObject) {
                    visualListener.removeVisual(seo, false);
                }
                bindInternalObject.clear();
            }
        }
        ArrayList<CaptionLiteObject> captionLiteList = captionExtObject.getCaptionLiteList(false);
        if (captionLiteList != null && captionLiteList.size() > 0) {
            for (CaptionLiteObject captionLiteObject : captionLiteList) {
                List<SEO> bindInternalObject2 = captionLiteObject.getBindInternalObject();
                if (bindInternalObject2 != null) {
                    captionLiteObject.bindInternalObject(null);
                    for (SEO seo2 : bindInternalObject2) {
                        visualListener.removeVisual(seo2, false);
                    }
                    bindInternalObject2.clear();
                }
            }
        }
        ArrayList<LabelObject> labelObjectList = captionExtObject.getLabelObjectList(false);
        if (labelObjectList != null && labelObjectList.size() > 0) {
            for (LabelObject labelObject : labelObjectList) {
                visualListener.removeVisual(labelObject, false);
            }
        }
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (next instanceof CaptionSeo) {
                CaptionSeo captionSeo = (CaptionSeo) next;
                if (captionSeo.getId().equals(captionExtObject.getId())) {
                    list.remove(captionSeo);
                    // Stopping right after list.remove keeps the iterator from advancing over a
                    // list changed outside it, which could throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * With z true, the existing bindings are refreshed through CaptionSeoFactory with the flag
     * false. Otherwise a new CaptionSeo is created, its mask SEOs, caption SEOs and labels are
     * attached in that order, and it is appended to list. Both branches end with one refresh.
     */
    public void syncCaptionExt(VisualListener visualListener, CaptionExtObject caption, List list, VisualM visualM, boolean z) {
        if (visualListener == null) {
            return;
        }
        if (z) {
            CaptionSeoFactory.refreshBindings(visualListener, caption, this.size, this.owner, false);
        } else {
            CaptionSeo create = CaptionSeoFactory.create(caption, this.size, false, false);
            List<SEO> maskCaption = create.getMaskCaption();
            if (maskCaption != null && maskCaption.size() > 0) {
                for (SEO seo : maskCaption) {
                    attachSeo(visualListener, seo, visualM);
                }
            }
            List<SEO> captionList = create.getCaptionList();
            if (captionList != null && captionList.size() > 0) {
                Iterator<SEO> it = captionList.iterator();
                while (it.hasNext()) {
                    attachSeo(visualListener, it.next(), visualM);
                }
            }
            ArrayList<LabelObject> labelObjectList = create.getLabelObjectList();
            if (labelObjectList != null && labelObjectList.size() > 0) {
                for (LabelObject labelObject : labelObjectList) {
                    // Labels go through attachSeo, so a label with an empty time range is not
                    // attached.
                    attachSeo(visualListener, labelObject, visualM);
                }
            }
            list.add(create);
        }
        visualListener.refresh();
    }

    /**
     * Only re-copies the flip type onto the bound SEOs; key frames and other state stay as they
     * are.
     */
    public void unbindCaption(CaptionLiteObject captionLiteObject, boolean z) {
        updateBinding(captionLiteObject, z, false);
    }

    /**
     * Same mask removal as the first step of removeExtCaption, leaving list and the other captions
     * untouched.
     */
    public void removeMaskCaption(VisualListener visualListener, CaptionExtObject captionExtObject) {
        if (visualListener == null) {
            return;
        }
        CaptionLiteObject maskLiteObject = captionExtObject.getMaskLiteObject(false);
        if (maskLiteObject != null) {
            List<SEO> bindInternalObject = maskLiteObject.getBindInternalObject();
            if (bindInternalObject != null) {
                maskLiteObject.bindInternalObject(null);
                for (SEO seo : bindInternalObject) {
                    visualListener.removeVisual(seo, false);
                }
                bindInternalObject.clear();
            }
        }
    }
}
