/*
 * Downloads a remote file into a per-URI folder under the public Downloads directory, shows a
 * progress dialog, then opens the file with a matching viewer app. run checks storage and creates
 * the folder; runProcess checks the local file against a SQLite record. startDownload streams into
 * a temp file, processHeaders stops early when the server ETag matches the stored one for an
 * existing file, and handleCallback renames the temp file and records the new ETag.
 * downloadingDirectory, fileDB, remoteETag and downloading are set during run and shared by the
 * callbacks, so run must come first. completionCallback runs on every exit path.
 */
package com.midavel.android.remote_file_viewer;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.UserAccount;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.FilenameUtils;

class RemoteFileViewTask {
	private static final String TAG = RemoteFileViewTask.class.getSimpleName();
	private final AppActivity activity;
	private final String uri;
	private final String remoteFileName;
	private final Runnable completionCallback;
	/**
	 * Set from the response's etag header, or from the current time in milliseconds when that
	 * header is absent; saved with the file record after a successful download.
	 */
	private String remoteETag;
	private File downloadingDirectory;
	private FileHistoryDataBase fileDB;
	/**
	 * Pending Ion download; null before the request starts and after handleCallback, so the cancel
	 * listener acts only while a transfer is in flight.
	 */
	private Future<File> downloading;

	RemoteFileViewTask(AppActivity activity, String uri, String remoteFileName, Runnable completionCallback) {
		this.activity = activity;
		this.uri = uri;
		String localName = baseName(remoteFileName);
		this.remoteFileName = localName == null ? "tmp_" + System.currentTimeMillis() : localName;
		this.completionCallback = completionCallback;
	}

	public Runnable getCompletionCallback() {
		return completionCallback;
	}

	/**
	 * Strips any directory part and rejects empty, "." and "..", so the name stays inside
	 * downloadingDirectory; e.g. "docs/a.pdf" gives "a.pdf", while ".." gives null and the
	 * constructor falls back to tmp_ plus the current milliseconds.
	 */
	private static String baseName(String fileName) {
		if (fileName == null) return null;
		String name = FilenameUtils.getName(fileName);
		if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) return null;
		return name;
	}

	void run() {
		// Nothing can be written without mounted external storage, but the callback still runs so
		// the owner is told the task ended.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			completionCallback.run();
			return;
		}

		// Each URI gets its own folder named by its hashCode, e.g. downloads/12345 under the
		// package folder, so equal file names from different URIs don't collide.
		downloadingDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
										activity.getPackageName() + File.separator + "downloads/" + uri.hashCode());
		if (!downloadingDirectory.exists() && !downloadingDirectory.mkdirs()) {
			completionCallback.run();
			return;
		}

		fileDB = new FileHistoryDataBase(activity);
		runProcess();
	}

	private void runProcess() {
		File file = new File(downloadingDirectory, remoteFileName);
		// A database record whose file no longer exists is dropped, so the download starts fresh
		// and a new record is written afterwards.
		boolean isNewFile = !file.exists();
		if (isNewFile && checkFileInDB()) {
			removeFromTable();
		}
		showDownloadingProcess(file, isNewFile);
	}

	private void showDownloadingProcess(File file, boolean isNewFile) {
		// Copies cookies from the default CookieHandler into Ion so they go out with the request;
		// a failure is only logged and the download goes on.
		if (!syncCookie()) Log.w(TAG, "showDownloadingProcess: error sync cookie");

		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.getString(R.string.notification_downloading));
		progressDialog.setMessage(remoteFileName);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// null hides the numeric byte count, leaving only the bar.
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(this::onProgressDialogCancelled);
		progressDialog.show();

		startDownload(progressDialog, file, isNewFile);
	}

	/**
	 * Cancels only while a download is pending; once handleCallback has cleared downloading, a
	 * late cancel does nothing.
	 */
	final void onProgressDialogCancelled(DialogInterface dialog) {
		if (downloading != null) {
			downloading.cancel();
			completionCallback.run();
		}
	}

	private boolean syncCookie() {
		boolean synced;

		try {
			Headers headers = new Headers();
			URL url = new URL(uri);
			// Cookies are looked up for the scheme and host of uri only, dropping path and query.
			String domainURL = url.getProtocol() + "://" + url.getHost();
			URI domainURI = URI.create(domainURL);

			CookieHandler cookieHandler = CookieHandler.getDefault();
			if (cookieHandler != null) {
				Map<String, List<String>> cookies = cookieHandler.get(domainURI, headers.getMultiMap());
				// Every stored cookie string is split at ';' and each piece is added as its own
				// Set-Cookie header before the headers go to Ion's cookie middleware.
				for (List<String> list : cookies.values()) {
					ArrayList<String> updatedCookieList = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						updatedCookieList.addAll(Arrays.asList(list.get(i).split(";")));
					}

					headers.addAll("Set-Cookie", updatedCookieList);
				}

				Ion.getDefault(activity).getCookieMiddleware().put(domainURI, headers);
			}

			// Also true when no default CookieHandler is set; a malformed uri
			// (MalformedURLException is an IOException) yields false.
			synced = true;
		} catch (IOException e) {
			e.printStackTrace();
			synced = false;
		}
		return synced;
	}

	private void startDownload(ProgressDialog progressDialog, File file, boolean isNewFile) {
		// The body lands in this temp file and replaces the final file only on success, so a
		// failed transfer leaves an existing copy in place.
		String tempFileName = "tmp_" + remoteETag;
		File tempFile = new File(downloadingDirectory, tempFileName);
		File newFile = new File(downloadingDirectory, remoteFileName);

		// With a stored account the request adds HTTP basic authentication from the stored login
		// and password; otherwise it is sent without credentials.
		UserAccount account = AccountStorage.fromPreferences();
		if (account != null) {
			downloading = Ion.with(activity)
					.load(uri)
					.basicAuthentication(AccountStorage.fromPreferences().login, AccountStorage.fromPreferences().password)
					.onHeaders(headers -> processHeaders(headers.getHeaders(), file, isNewFile))
					.progressDialog(progressDialog)
					.write(tempFile)
					.setCallback((e, result) -> handleCallback(e, progressDialog, tempFile, newFile));
		} else {
			downloading = Ion.with(activity)
					.load(uri)
					.onHeaders(headers -> processHeaders(headers.getHeaders(), file, isNewFile))
					.progressDialog(progressDialog)
					.write(tempFile)
					.setCallback((e, result) -> handleCallback(e, progressDialog, tempFile, newFile));
		}
	}

	/**
	 * Runs when the response headers arrive, before the body: if the file is already on disk and
	 * its stored ETag equals the server's, e.g. both "abc", the download is cancelled and the
	 * local copy is opened instead.
	 */
	private void processHeaders(Headers headers, File file, boolean isNewFile) {
		remoteETag = headers.get("etag");
		if (remoteETag == null) remoteETag = String.valueOf(System.currentTimeMillis());
		if (!isNewFile && remoteETag.equals(getLocalETag())) {
			if (downloading != null) downloading.cancel();
			completionCallback.run();
			openDownloadedFile(file);
		}
	}

	private void handleCallback(Exception exception, ProgressDialog progressDialog, File tempFile, File newFile) {
		// Clearing downloading first makes a later dialog cancel a no-op.
		downloading.cancel();
		downloading = null;
		progressDialog.dismiss();

		if (exception != null) {
			// A cancellation, from the dialog or from a matching ETag, is not reported as an
			// error, so no toast is shown.
			if (!(exception instanceof CancellationException)) {
				activity.runOnUiThread(() ->
								Toast.makeText(activity, activity.getString(R.string.downloading_files_error_download),
											   Toast.LENGTH_SHORT).show()
				);
			}
			completionCallback.run();
			return;
		}

		// Order matters: the old file and its record go first, then the temp file takes the final
		// name and a record with the new ETag is inserted, keeping one row per key.
		newFile.delete();
		removeFromTable();
		//noinspection ResultOfMethodCallIgnored
		tempFile.renameTo(newFile);
		createInTable();
		openDownloadedFile(newFile);
		completionCallback.run();
	}

	/**
	 * Rows in files_table are keyed by uri hashCode, an underscore and the file name, e.g.
	 * 12345_a.pdf; each helper opens and closes its own database handle.
	 */
	private boolean checkFileInDB() {
		SQLiteDatabase openedDB = fileDB.getReadableDatabase();
		String[] columns = {"name"};
		String selection = "name = ?";
		String[] selectionArgs = {uri.hashCode() + "_" + remoteFileName};
		Cursor cursor =
				openedDB.query("files_table", columns, selection, selectionArgs, null, null, null);

		boolean fileExist = cursor.moveToNext();

		cursor.close();
		openedDB.close();

		return fileExist;
	}

	/**
	 * Returns an empty string when no row exists, so an existing file without a record does not
	 * match a non-empty server ETag and is downloaded again.
	 */
	private String getLocalETag() {
		SQLiteDatabase openedDB = fileDB.getReadableDatabase();
		String[] columns = {"etag"};
		String selection = "name = ?";
		String[] selectionArgs = {uri.hashCode() + "_" + remoteFileName};
		Cursor cursor =
				openedDB.query("files_table", columns, selection, selectionArgs, null, null, null);

		String localETag = "";

		if (cursor.moveToNext()) {
			localETag = cursor.getString(cursor.getColumnIndex("etag"));
		}

		cursor.close();
		openedDB.close();

		return localETag;
	}

	private void createInTable() {
		SQLiteDatabase openedDB = fileDB.getWritableDatabase();
		ContentValues record = new ContentValues();
		record.put("name", uri.hashCode() + "_" + remoteFileName);
		record.put("etag", remoteETag);

		openedDB.insert("files_table", null, record);
		openedDB.close();
	}

	private void updateInTable() {
		SQLiteDatabase openedDB = fileDB.getWritableDatabase();
		String whereClause = "name = ?";
		String[] whereArgs = {uri.hashCode() + "_" + remoteFileName};

		ContentValues record = new ContentValues();
		record.put("name", uri.hashCode() + "_" + remoteFileName);
		record.put("etag", remoteETag);

		openedDB.update("files_table", record, whereClause, whereArgs);
		openedDB.close();
	}

	private void removeFromTable() {
		SQLiteDatabase openedDB = fileDB.getWritableDatabase();
		String whereClause = "name = ?";
		String[] whereArgs = {uri.hashCode() + "_" + remoteFileName};
		openedDB.delete("files_table", whereClause, whereArgs);
		openedDB.close();
	}

	/**
	 * Closes the database helper, then asks the system for an app that handles the MIME type
	 * guessed from the lowercased extension, e.g. "A.PDF" gives "pdf"; if no app resolves, a toast
	 * is shown instead.
	 */
	private void openDownloadedFile(File file) {
		fileDB.close();
		Intent openFile = new Intent(Intent.ACTION_VIEW);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String fileExtension = FilenameUtils.getExtension(remoteFileName);
		String fileMimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension.toLowerCase());
		openFile.setDataAndType(Uri.fromFile(file), fileMimeType);

		if (openFile.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(openFile);
		} else {
			activity.runOnUiThread(() ->
							Toast.makeText(activity, activity.getString(R.string.downloading_files_error_open),
										   Toast.LENGTH_SHORT).show()
			);
		}
	}
}
