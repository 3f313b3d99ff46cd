/*
 * Registers a new user by adding a registration URI and a multipart form body to the sign-up
 * request. The body carries the email, password, name and surname, plus optional extra parameters
 * and an optional PNG photo. The JSON reply is routed by its TYPE field. On success the app logs
 * an analytics event and replaces the input form with the verification form, passing the email
 * along.
 */
package com.midavel.android.auth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public class SignUpUser extends SignUpRequest
{
	final private String email, pass, name, surname, secret, clientId;
	final private Bitmap userPhoto;

	/**
	 * Used by both the Content-Type header and the entity builder, and the two must match for the
	 * server to split the parts.
	 */
	private static final String postBoundary = "Bitrix24PostBoundary";

	public SignUpUser(AppActivity context, String surname,
					  String name, String email, String pass, String secret,
					  String clientId, Bitmap userPhoto)
	{
		super(context);
		this.surname = surname;
		this.name = name;
		this.email = email;
		this.pass = pass;
		this.secret = secret;
		this.clientId = clientId;
		this.userPhoto = userPhoto;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		request.setHeader("Content-Type", "multipart/form-data; boundary=" + postBoundary);
		request.setEntity(createMultipartEntity().build());
	}

	@Override
	public Uri.Builder createUriBuilder()
	{
		// Adds register=yes and the language stored in the activity's preferences as query
		// parameters.
		return Uri.parse("https://www.bitrix24.net/checkauth.php").buildUpon()
				.appendQueryParameter("register", "yes")
				.appendQueryParameter("user_lang", context.mPref.getBitrixMobileLanguage());
	}

	@Override
	public void handleSuccess()
	{
		HashMap<String, String> attributes = new HashMap<>();
		attributes.put("email", email);
		context.sendEventToFabric("Success registration request", attributes);

		Bundle bundle = new Bundle();
		bundle.putString("extra_args_email", email);
		// The email is stored under the key that SignUpVerifyForm.handleArguments reads. The
		// verify form is shown before the input form is removed.
		TopmostFragments.show(SignUpVerifyForm.class, bundle);
		TopmostFragments.remove(SignUpInputForm.class);
	}

	@Override
	public void handleResponse(JSONObject jsonObject)
	{
		// A missing TYPE yields "" and the generic error. "OK" and "ERROR" match
		// case-insensitively, and any other value shows nothing.
		String status = jsonObject.optString("TYPE", "");
		if (!status.isEmpty())
		{
			if (status.equalsIgnoreCase("OK")) handleSuccess();
			else if (status.equalsIgnoreCase("ERROR"))
			{
				MessageBoxFragment.show(getTitleForErrorAlert(), jsonObject.optString("MESSAGE", ""));
			}
		}
		else MessageBoxFragment.show(getTitleForErrorAlert(), context.getString(R.string.signup_error_unknown));
	}

	private MultipartEntityBuilder createMultipartEntity()
	{
		ContentType textType = ContentType.create("text/plain", "UTF-8");
		ContentType imageType = ContentType.create("image/png", "UTF-8");
		MultipartEntityBuilder meb = MultipartEntityBuilder.create();
		meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		meb.setBoundary(postBoundary);

		meb.addTextBody("EMAIL", email, textType);
		meb.addTextBody("PASSWORD", pass, textType);
		// The same password fills both the password and the confirmation field.
		meb.addTextBody("PASSWORD_CONFIRM", pass, textType);
		meb.addTextBody("NAME", name, textType);
		meb.addTextBody("LAST_NAME", surname, textType);
		// secret and clientId must be non-null, and an empty one is left out of the form. Their
		// field names come from string resources.
		if (!secret.isEmpty()) meb.addTextBody(context.getString(R.string.signup_uri_check_reg_parameter), secret, textType);
		if (!clientId.isEmpty()) meb.addTextBody(context.getString(R.string.signup_uri_client_id_parameter), clientId, textType);
		if (userPhoto != null) meb.addBinaryBody("PERSONAL_PHOTO", convertBitmapToPng(), imageType, "photo.png");

		return meb;
	}

	private byte[] convertBitmapToPng()
	{
		ByteArrayOutputStream bab = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		userPhoto.compress(Bitmap.CompressFormat.PNG, 100, bab);
		return bab.toByteArray();
	}
}
