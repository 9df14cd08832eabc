package provider;

import render.RenderHelper;

/**
 * Keeps the overlay media of a video in step with the shown video.
 */
public abstract class ProviderHelper extends RenderHelper {
}
