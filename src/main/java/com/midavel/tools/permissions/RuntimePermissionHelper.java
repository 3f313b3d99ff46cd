package com.midavel.tools.permissions;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RuntimePermissionHelper {


    public static final int READ_CONTACTS_PERMISSION = 789;
    public static final int RC_STORAGE_PERMISSION = 201;

    private static volatile RuntimePermissionHelper uniqueInstance;
    private static Subject<Boolean, Boolean> onPermissionGranted;
    private static Activity activity;

    private RuntimePermissionHelper() {

    }

    /**
     * The first call creates the subject and the instance; each call makes its Activity the one
     * that requests permissions, and returns that same instance.
     */
    public static RuntimePermissionHelper getInstance(Activity activity) {
        RuntimePermissionHelper.activity = activity;
        if (uniqueInstance == null) {
            synchronized (RuntimePermissionHelper.class) {
                if (uniqueInstance == null) {
                    // PublishSubject passes on only values emitted after a subscriber joins, so
                    // subscribe before requesting.
                    onPermissionGranted = PublishSubject.create();
                    uniqueInstance = new RuntimePermissionHelper();
                }
            }
        }

        return uniqueInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    public Subject<Boolean, Boolean> getOnPermissionGranted() {
        return onPermissionGranted;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        // Null here only if the last getInstance call was given a null Activity.
        if (activity == null) {
            throw new NullPointerException("Request permissions with null Activity");
        }

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }



}
