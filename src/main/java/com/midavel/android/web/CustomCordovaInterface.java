/*
 * Binds Cordova's interface implementation to a SliderContext and adds no behaviour of its own.
 */
package com.midavel.android.web;

import com.midavel.android.context.SliderContext;

import org.apache.cordova.CordovaInterfaceImpl;

/**
 * The CordovaInterface of a SliderContext and of the Cordova web views it hosts. The activity
 * forwards to it the request codes of the activities it starts, their results and the answers to
 * permission requests, which it routes to the waiting plugin.
 */
public class CustomCordovaInterface extends CordovaInterfaceImpl {
    public CustomCordovaInterface(SliderContext activity) {
        super(activity);
    }
}
