package com.alvaza.models.internal;

/**
 * A caption a virtual video holds: a CaptionLiteObject, a CaptionObject or a CaptionExtObject.
 */
public interface CaptionItem {
}
