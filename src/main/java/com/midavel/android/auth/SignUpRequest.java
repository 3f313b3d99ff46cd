/*
 * Runs a sign-up call to a remote endpoint as an Android AsyncTask. onPreExecute shows the
 * activity's progress indicator and builds an HttpPost from the URI a subclass supplies.
 * doInBackground executes the post off the UI thread and reads the body as JSON, then
 * onPostExecute or onCancelled reports back on the UI thread. Subclasses decide what a reply means
 * through handleResponse and handleSuccess, and every finishing path hides the progress indicator
 * again.
 */
package com.midavel.android.auth;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.tools.cache.stream.JsonStreamIO;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class SignUpRequest extends AsyncTask<Void, Void, JSONObject>
{
	public final AppActivity context;
	public final String address = "https://www.bitrix24.net/checkauth.php";
	public HttpPost request;

	public SignUpRequest(AppActivity context)
	{
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		context.setProgressVisibility(View.VISIBLE);
		Uri.Builder uriBuilder = createUriBuilder();
		String fullAddress = uriBuilder.build().toString();
		// Subclasses that override onPreExecute must call super first, because request is only
		// created here and they add headers or a body to it.
		request = new HttpPost(fullAddress);
	}

	public abstract Uri.Builder createUriBuilder();

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		InputStream is = null;
		JSONObject json = null;
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			json = (JSONObject) JsonStreamIO.INSTANCE.read(is);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// the error is reported to the user in onCancelled
			cancel(true);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject)
	{
		super.onPostExecute(jsonObject);
		// A null result with no cancellation means the body produced no object, so the generic
		// error is shown instead of passing null to handleResponse.
		if (jsonObject != null) handleResponse(jsonObject);
		else MessageBoxFragment.show(getTitleForErrorAlert(), context.getString(R.string.signup_error_unknown));
		context.setProgressVisibility(View.GONE);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		MessageBoxFragment.show(getTitleForErrorAlert(), context.getString(R.string.signup_error_unknown));
		context.setProgressVisibility(View.GONE);
	}

	static public String getTitleForErrorAlert()
	{
		// Static, so the string is read through AppActivity.instance rather than context. It is
		// lower-cased and then its first character is upper-cased, so "SIGN UP" becomes "Sign up".
		// The resource must not be empty, since charAt(0) is read.
		String rawErrorTitle = AppActivity.instance.getString(R.string.signup_start).toLowerCase();
		return Character.toUpperCase(rawErrorTitle.charAt(0)) + rawErrorTitle.substring(1);
	}

	public abstract void handleResponse(JSONObject jsonObject);

	public abstract void handleSuccess();
}
