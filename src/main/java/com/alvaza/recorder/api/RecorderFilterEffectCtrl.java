/*
 * Changes a filter effect's config, id or range; two of the setters return an EffectInfo, while
 * setFilterId returns nothing.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;

public interface RecorderFilterEffectCtrl extends RecorderResourceCtrlBase {
    EffectInfo getEffectInfo();

    EffectInfo setFilterConfig(VisualFilterConfig filterConfig);

    void setFilterId(int filterId);

    EffectInfo setTimelineRange(float start, float end);
}
