/*
 * Tells whether a media object's source is a video or a still image.
 */
package com.alvaza.models;

/**
 * Kind of a {@link MediaObject}'s source.
 */
public enum MediaType {
    MEDIA_VIDEO_TYPE,
    MEDIA_IMAGE_TYPE
}
