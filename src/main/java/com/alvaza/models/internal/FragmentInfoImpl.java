package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import animation.LottieComposition;

/**
 * Holds a composition's layers, keeps them sorted, and splits them into editable and non-editable
 * lists. Call classifyLayers before categorizeLayers, because layers still typed UNKNOWN land in
 * neither list.
 */
public class FragmentInfoImpl implements AEFragmentInfo {
    private List<AEFragmentInfo.LayerInfo> layers = new ArrayList<AEFragmentInfo.LayerInfo>();
    private LottieComposition composition;
    private String imagesFolder;
    public int frameCount;
    private int width;
    private int height;
    private float trimStart = 0;
    private float trimEnd = 0;
    private List<LayerInfoImpl> editableLayers = new ArrayList<LayerInfoImpl>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<LayerInfoImpl>();
    /**
     * The keywords are lowercased because each layer name is lowercased before matching, so the
     * matching ignores case.
     */
    private static final String replaceablePrefix = "Replaceable".toLowerCase();
    private static final String fromPicKeyword = "fromPic".toLowerCase();
    private boolean useAllScene;
    private int renderType = 0;

    /**
     * Only the composition and its size are taken here; copy() fills in every other field.
     */
    private FragmentInfoImpl(FragmentInfoImpl instance) {
        composition = instance.composition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }

    /**
     * Only layers still typed UNKNOWN are given a type, so any type set earlier is kept. When
     * likeFrameCount is 2 or more, a layer is editable only if its name starts with the prefix or
     * contains the keyword. Otherwise every layer is editable unless its name contains either
     * background keyword. A null or empty list leaves layers empty.
     */
    public void classifyLayers(List list, int likeFrameCount) {
        layers.clear();
        if (list != null && list.size() > 0) {
            for (AEFragmentInfo.LayerInfo layer : (List<AEFragmentInfo.LayerInfo>) list) {
                if (layer.getLayerType() == LayerType.UNKNOWN) {
                    String layerName = layer.getName().toLowerCase();
                    if (likeFrameCount >= 2) {
                        if (layerName.startsWith(replaceablePrefix) || layerName.contains(fromPicKeyword)) {
                            layer.setLayerType(LayerType.EDIT);
                        } else {
                            layer.setLayerType(LayerType.NONE_EDIT);
                        }
                    } else {
                        if (layerName.contains("background".toLowerCase()) || layerName.contains("\u80cc\u666f".toLowerCase())) {
                            layer.setLayerType(LayerType.NONE_EDIT);
                        } else {
                            layer.setLayerType(LayerType.EDIT);
                        }
                    }
                }
            }
            // The caller's list is sorted in place. Its elements must be comparable, and they are
            // ordered by the start of their earliest timeline.
            Collections.sort(list);
            layers.addAll(list);
        }
    }

    public FragmentInfoImpl(LottieComposition lottieComposition) {
        composition = lottieComposition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }

    /**
     * The casts need every EDIT and NONE_EDIT entry to be a LayerInfoImpl.
     */
    public void categorizeLayers() {
        editableLayers.clear();
        noneEditLayers.clear();
        for (AEFragmentInfo.LayerInfo info : layers) {
            if (info.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) info);
            } else if (info.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) info);
            }
        }
    }

    public float getAspectRatio() {
        // A height of zero gives Infinity, or NaN when the width is also zero.
        return (float) width / height;
    }

    public List<LayerInfoImpl> getEditableLayers() {
        // The list is new but its layers are shared, so callers can change layers but not the list
        // itself.
        return new ArrayList<LayerInfoImpl>(editableLayers);
    }

    @Override
    public AEFragmentInfo copy() {
        FragmentInfoImpl item = new FragmentInfoImpl(this);
        item.trimStart = this.trimStart;
        item.trimEnd = this.trimEnd;
        item.useAllScene = this.useAllScene;
        item.imagesFolder = this.imagesFolder;
        item.renderType = this.renderType;

        // Each of the three lists is copied on its own, so an entry in the copy's editableLayers
        // is a different object from the matching entry in the copy's layers.
        if (layers != null) {
            int size = layers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    item.layers.add(((AEFragmentInfo.LayerInfo) layers.get(i)).copy());
                }
            }
        }

        if (editableLayers != null) {
            int size1 = editableLayers.size();
            if (size1 > 0) {
                for (int i = 0; i < size1; i++) {
                    item.editableLayers.add((editableLayers.get(i)).copy());
                }
            }
        }

        if (noneEditLayers != null) {
            int size = noneEditLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    item.noneEditLayers.add((noneEditLayers.get(i)).copy());
                }
            }
        }
        return item;
    }

    /**
     * Returns null when no layer has this refId. If both lists hold a match, the non-editable one
     * wins because the second loop overwrites the first result.
     */
    public LayerInfo findLayer(String str) {
        LayerInfo findLayerInfo = null;
        for (int i = 0, size = editableLayers.size(); i < size; i++) {
            LayerInfoImpl layerItemInfoNew = editableLayers.get(i);
            if (layerItemInfoNew.getRefId().equals(str)) {
                findLayerInfo = layerItemInfoNew;
                break;
            }
        }
        for (int i = 0, size = noneEditLayers.size(); i < size; i++) {
            LayerInfoImpl layerItemInfoNew = noneEditLayers.get(i);
            if (layerItemInfoNew.getRefId().equals(str)) {
                findLayerInfo = layerItemInfoNew;
                break;
            }
        }
        return findLayerInfo;
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public List<LayerInfoImpl> getNoneEditLayers() {
        return new ArrayList<LayerInfoImpl>(noneEditLayers);
    }

    public int getRenderType() {
        return renderType;
    }

    @Override
    public float getDuration() {
        return composition.getDurationMs() / 1000f;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List getLayers() {
        // Returns a new list, so sorting or changing it leaves layers untouched.
        List<LayerInfo> ll = new ArrayList<LayerInfo>();
        ll.addAll(layers);

        return ll;
    }

    @Override
    public float getTrimEnd() {
        return trimEnd;
    }

    @Override
    public float getTrimStart() {
        return trimStart;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    @Override
    public void setImagesFolder(String str) {
        imagesFolder = str;
    }

    @Override
    public void setRenderType(int type) {
        // Any value other than 0 or 1 is ignored and the previous type is kept.
        if (type == 0 || type == 1) {
            renderType = type;
        }
    }

    @Override
    public void setTrimEnd(float f) {
        trimEnd = f;
    }

    @Override
    public void setTrimStart(float f) {
        trimStart = f;
    }

    @Override
    public AEFragmentInfo setUseAllScene(boolean z) {
        // Returns this so calls can be chained.
        useAllScene = z;
        return this;
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{"
                + "mLottieComposition=" + composition
                + ", mListLayerInfo=" + layers
                + ", width=" + width
                + ", height=" + height
                + ", nTrimStart=" + trimStart
                + ", nTrimEnd=" + trimEnd
                + ", editableLayers=" + editableLayers
                + ", noneEditLayers=" + noneEditLayers
                + ", mUseAllScene=" + useAllScene + '}';
    }
}
