/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.alvaza.base.downfile.utils;

public abstract class DownloadBase {}
