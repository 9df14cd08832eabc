package com.alvaza.models.internal;

/**
 * Base of the models that the editor binds to layers of its own while a timeline is built.
 */
public abstract class BindableObject {
}
