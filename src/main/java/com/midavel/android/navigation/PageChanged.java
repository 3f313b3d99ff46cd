package com.midavel.android.navigation;

/**
 * Posted on a navigation layer's events when another page becomes the visible one.
 */
public class PageChanged {
}
