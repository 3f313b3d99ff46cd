/*
 * Keeps a map from a string key to a web view and a callback string. getPassVarMap returns the
 * live HashMap itself, so callers add and remove entries directly, and a repeated key replaces the
 * earlier entry.
 */
package com.midavel.android.controllers;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

public class PassVarController {
    public static class VarMap {
        private final CordovaWebView mWeb;
        private final String mCallback;

        public VarMap(CordovaWebView web, String callback) {
            this.mWeb = web;
            this.mCallback = callback;
        }

        public CordovaWebView getWeb() {
            return mWeb;
        }

        public String getCallback() {
            return mCallback;
        }
    }

    private final Map<String, VarMap> mPassVarMap;

    public PassVarController() {
        this.mPassVarMap = new HashMap<>();
    }

    public Map<String, VarMap> getPassVarMap() {
        return mPassVarMap;
    }
}
