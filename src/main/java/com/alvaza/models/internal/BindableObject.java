package com.alvaza.models.internal;

/**
 * Base of the models that the editor binds to layers of its own while a timeline is built: a
 * caption template (CaptionExtObject, bound to a CaptionSeo) is held among the captions of a
 * virtual video like the other captions.
 */
public abstract class BindableObject<T> extends CaptionBase<T> {
}
