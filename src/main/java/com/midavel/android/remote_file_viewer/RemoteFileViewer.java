/*
 * Lets only one remote file view run at a time: a static box holds the current task, and that
 * task's completion callback empties the box again. tryViewRemoteFile does nothing while a task is
 * held; otherwise it creates and stores one, then runs it at once if storage write permission is
 * granted, or after the permission request succeeds.
 */
package com.midavel.android.remote_file_viewer;

import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.permissions.RuntimePermissionHelper;
import com.googlecode.totallylazy.Option;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.googlecode.totallylazy.Option.none;
import static com.googlecode.totallylazy.Option.some;

public class RemoteFileViewer {
	/**
	 * Read and written only while synchronized on the box itself, in both methods.
	 */
	private static final Fn.Box<Option<RemoteFileViewTask>> currentTask = new Fn.Box<>(Option.none());

	/**
	 * Try open remote file. Request for permissions will be posted at first
	 *
	 * @param activity       Instance of AppActivity
	 * @param uri            URI of remote file
	 * @param remoteFileName Filename for viewing
	 */
	public static void tryViewRemoteFile(AppActivity activity, String uri, String remoteFileName) {
		synchronized (currentTask) {
			Fn.ifNone(currentTask.get(), () -> {
				RemoteFileViewTask task =
						new RemoteFileViewTask(activity, uri, remoteFileName, RemoteFileViewer::clearCurrentTask);
				currentTask.put(some(task));

				if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
					RuntimePermissionHelper.getInstance(activity)
							.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, RuntimePermissionHelper.RC_STORAGE_PERMISSION);
					// Takes only the first permission result, so the subscription ends after one
					// answer.
					RuntimePermissionHelper.getInstance(activity).getOnPermissionGranted().take(1)
							.subscribe(success -> {
								if (success) {
									task.run();
								} else {
									// On denial the callback frees the slot so a later call can
									// try again, then a toast says storage permission is missing.
									task.getCompletionCallback().run();
									String text = activity.getString(R.string.permission_error_text,
																	 activity.getString(R.string.permission_target_storage));
									Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					task.run();
				}
			});
		}
	}

	/**
	 * Passed to each task as its completion callback, so any finish path lets the next
	 * tryViewRemoteFile start a new task.
	 */
	static void clearCurrentTask() {
		synchronized (currentTask) {
			currentTask.put(none());
		}
	}
}
