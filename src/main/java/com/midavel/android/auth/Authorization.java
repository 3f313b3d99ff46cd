/*
 * Sends a login request with the user's credentials to a server's checkout URL, turns the reply
 * into a RequestState, and saves or clears the resulting account data in the app preferences. Each
 * public request entry point first runs a certificate check. For https URLs whose certificates are
 * not yet trusted while validation is enabled, a yes/no dialog is posted to the UI thread, and the
 * request goes on only from the user's answer. Callers use either the callback-based asyncRequest
 * and request methods or the shared renew Observable, which replays the stored account. All of
 * these end in parseResponse, which maps the JSON "status" field to a state. The Cookie mode picks
 * the cookie handling and, for IGNORE, requires a compatible BX-Cordova-Version header.
 */
package com.midavel.android.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.accounts.AccountStorage;
import com.midavel.android.accounts.UserAccount;
import com.midavel.android.net.NetUtils;
import com.midavel.android.plugin.RequestState;
import com.midavel.android.web.WebkitCookieManagerProxy;
import com.midavel.tools.Asserts;
import com.midavel.tools.cache.stream.StringStreamIO;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicates;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class Authorization {
    /**
     * Compared after dropping the dots, so this value is read as the integer 363.
     */
    private static final String MINIMUM_CORDOVA_VERSION = "3.6.3";

    /**
     * asyncRequest submits both the certificate check and the follow-up request here, so they run
     * one at a time and off the caller's thread.
     */
    private static final ExecutorService asyncRequestExecutor = Executors.newSingleThreadExecutor();

    public enum AuthType { MANUAL, SOCIAL, REGISTRATION }

    /**
     * USE routes cookies through the WebView cookie store proxy. IGNORE uses a separate cookie
     * store or the Apache client, and it also turns on the server Cordova version check.
     */
    public enum Cookie { USE, IGNORE }

    /**
     * Defaults to an empty body and an empty JSON object, so a Response built only from an error
     * state can still be read without null checks.
     */
    public static class Response {
        public RequestState responseStatus;
        public String responseBody;
        public JSONObject responseJson;

        public Response(RequestState responseStatus) {
            this.responseBody = "";
            this.responseStatus = responseStatus;
            this.responseJson = new JSONObject();
        }
    }

    public static final Observable<Response> renew;
    static {
        // Each new subscription reads the stored account again. A null account is filtered out, so
        // the stream completes without emitting, and an untrusted certificate yields StatusFail.
        // share() lets subscribers that arrive together reuse one in-flight request; once it
        // completes, the next subscription runs a fresh one.
        renew = Observable.fromCallable(() -> AccountStorage.fromPreferences())
                .filter(account -> account != null)
                .flatMap(account -> Authorization.trustCertificates(
                                AppActivity.instance,
                                account.serverUrl
                        )
                        .flatMap(trusted -> trusted
                                ? request(
                                        account.getAuthorizationUrl(),
                                        account.login, account.password,
                                        Cookie.USE
                                )
                                : Observable.just(new Response(RequestState.StatusFail))
                        )
                )
                .subscribeOn(Schedulers.io())
                .serialize()
                .share();
    }

    /**
     * Асинхронно выполняет запрос на авторизацию, используя проверку сертификата, @captchaUserValue и @captchaCode.
     */
    public static void asyncRequest(URL checkoutUrl, String login, String password,
            Cookie cookieUsage, CaptchaOtp captchaOtp, Fn.VoidUnary<Response> callback) {
        // captchaOtp may be null, as requestUsingPreferences passes; cookieUsage is not checked.
        Asserts.assertNotNull(checkoutUrl, "checkoutUrl");
        Asserts.assertNotNull(login, "login");
        Asserts.assertNotNull(password, "password");
        Asserts.assertNotNull(callback, "callback");

        // The inner submit is needed because, when a dialog is shown, the certificate callback
        // fires from the UI thread on a button click. Resubmitting moves the network work back
        // onto the executor.
        asyncRequestExecutor.submit(() ->
                checkCertificates(AppActivity.instance, checkoutUrl, (trusted) ->
                                asyncRequestExecutor.submit(() -> {
                                    // IllegalStateException must be caught before RuntimeException
                                    // because it is a subclass. Reordering would report it as
                                    // StatusFail instead of UriFormatNotSupported.
                                    if (trusted) {
                                        try {
                                            requestCoreImpl(checkoutUrl, login, password, cookieUsage, captchaOtp, callback);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            callback.apply(new Response(RequestState.NotExecutedRequest));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.apply(new Response(RequestState.StatusFail));
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            callback.apply(new Response(RequestState.UriFormatNotSupported));
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                            callback.apply(new Response(RequestState.StatusFail));
                                        }
                                    } else {
                                        // Reached when the user declined or cancelled the
                                        // certificate dialog.
                                        callback.apply(new Response(RequestState.UntrustedCertificate));
                                    }
                                })
                )
        );
    }

    /**
     * Builds the checkout URL from the stored server URL plus the configured path, then sends with
     * WebView cookies and no captcha or OTP data.
     */
    public static void requestUsingPreferences(Fn.VoidUnary<Response> callback) {
        UserAccount lastUsedAccount = AccountStorage.fromPreferences();
        URL checkoutUrl = Utils.appendUrlPath(lastUsedAccount.serverUrl, Utils.getCheckoutUrlPath());
        asyncRequest(checkoutUrl, lastUsedAccount.login, lastUsedAccount.password, Cookie.USE, null, callback);
    }

    /**
     * Runs requestCoreImpl on whichever thread delivers the certificate answer: the caller's
     * thread when no dialog is needed, and the UI thread after a dialog. Unlike asyncRequest, a
     * rejected certificate yields StatusFail, and a RuntimeException other than
     * IllegalStateException propagates.
     */
    public static void request(URL checkoutUrl, String login, String password,
            Cookie cookieUsage, Fn.VoidUnary<Response> callback) {
        checkCertificates(AppActivity.instance, checkoutUrl, succeeded -> {
            Fn.Box<Response> response = new Fn.Box<>(new Response(RequestState.StatusFail));
            if (succeeded) {
                try {
                    // requestCoreImpl hands its result to the box through the callback, so
                    // callback at the end is applied once with whatever was last put.
                    requestCoreImpl(checkoutUrl, login, password, cookieUsage, null, response::put);
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.put(new Response(RequestState.StatusFail));
                } catch (IOException e) {
                    e.printStackTrace();
                    response.put(new Response(RequestState.NotExecutedRequest));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    response.put(new Response(RequestState.UriFormatNotSupported));
                }
            }
            callback.apply(response.get());
        });
    }

    /**
     * Each outcome goes through responseHandler, which wraps callback, and its return value is
     * what this method returns. Exceptions escape before any callback so callers can map them to
     * states.
     */
    private static Response requestCoreImpl(URL checkoutUrl, String login, String password,
            Cookie cookieUsage, CaptchaOtp captchaOtp, Fn.VoidUnary<Response> callback)
            throws IOException, JSONException {
        Fn.ProcessingProxy<Response> responseHandler = new Fn.ProcessingProxy<>(callback);

        Response response;
        // With no network the connection is never opened and the result is NoConnection.
        if (!NetUtils.isNetworkAvailable()) {
            response = responseHandler.apply(new Response(RequestState.NoConnection));
        } else {
            NetUtils.setPlatformInformationCookies(AppActivity.instance, checkoutUrl);

            // IGNORE uses a separate in-memory cookie store instead of the WebView's cookies
            CookieHandler.setDefault(
                    cookieUsage == Cookie.IGNORE ?
                            new CookieManager(null, CookiePolicy.ACCEPT_ALL) :
                            WebkitCookieManagerProxy.getInstance()
            );

            HttpURLConnection connection = NetUtils.setupUrlConnection(checkoutUrl);
            // Basic auth is sent only when the usingAppAccounts resource flag is set. For example,
            // login "a" and password "b" become "a:b", then "YTpi", then the header "Basic YTpi".
            // NO_WRAP keeps a line break out of the header value.
            if (Utils.getResourceBoolean(R.bool.usingAppAccounts)) {
                String encodedCredentials = Base64.encodeToString((login + ":" + password).getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + encodedCredentials);
            }
            connection.setDoOutput(true);
            // Redirects are not followed so that a 301 reply can be reported below as NotPortal.
            connection.setInstanceFollowRedirects(false);

            if (captchaOtp != null) {
                final String FIELD_SEPARATOR = "&";

                // HttpURLConnection rejects request properties once connected, so these OTP
                // headers and the Content-Type below must be set before getOutputStream opens the
                // connection.
                if (captchaOtp.otp) {
                    connection.setRequestProperty("BX-APP-PASS", "mobile");
                    connection.setRequestProperty("BX-DEVICE-NAME", Build.MODEL);
                    connection.setRequestProperty("BX-APP-UUID", Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
                }


                if (captchaOtp.captcha) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(outputStream, "UTF-8")
                    );
                    // With captchaCode "42" and user value "abc", the body is
                    // "captcha_sid=42&captcha_word=abc".
                    bufferedWriter.write("captcha_sid=" + captchaOtp.captchaCode + FIELD_SEPARATOR + "captcha_word=" + captchaOtp.getCaptchaUserValue());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                }
            }


            InputStream responseBodyStream;
            // getInputStream throws for statuses of 400 and above, so those replies are read from
            // the error stream, which may be null.
            if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                responseBodyStream = connection.getInputStream();
            } else {
                responseBodyStream = connection.getErrorStream();
            }

            // A missing or empty header filters to no value and, like a version below the minimum,
            // counts as incompatible. This check runs before the 301 check, so an old server
            // reports WrongCordovaVersion even when it redirects.
            if (cookieUsage == Cookie.IGNORE) {
                boolean isServerCordovaCompatible = Option.option(connection.getHeaderField("BX-Cordova-Version"))
                        .filter(Predicates.not(String::isEmpty))
                        .is(Authorization::isServerCordovaCompatible);

                if (!isServerCordovaCompatible) {
                    return responseHandler.apply(new Response(RequestState.WrongCordovaVersion));
                }
            }

            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                response = responseHandler.apply(new Response(RequestState.NotPortal));
            } else {
                // A null error stream is read as "", which parseResponse turns into None.
                Response authResponse = parseResponse(responseBodyStream == null ? ""
                        : (String) StringStreamIO.INSTANCE.read(responseBodyStream));

                if (authResponse.responseStatus == RequestState.StatusFail) {
                    Log.e("AuthRequest", "Status Fail");
                } else if (authResponse.responseStatus == RequestState.Success) {
                    Log.d("AuthRequest", "Status Success");
                }

                response = responseHandler.apply(authResponse);
            }
        }
        return response;
    }

    /**
     * Emits exactly one Response and then completes. Any exception not handled inside doRequest
     * becomes StatusFail, including the IOException that getInputStream throws for replies of 400
     * and above in the USE branch.
     */
    private static Observable<Response> request(URL checkoutUrl, String login, String password, Cookie cookieUsage) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(final Subscriber<? super Response> subscriber) {
                try {
                    doRequest(subscriber);
                } catch (Exception e) {
                    respond(subscriber, new Response(RequestState.StatusFail));
                }
            }

            private void doRequest(final Subscriber<? super Response> subscriber) throws IOException, InterruptedException {
                if (!NetUtils.isNetworkAvailable()) {
                    respond(subscriber, new Response(RequestState.NoConnection));
                } else {
                    NetUtils.setPlatformInformationCookies(AppActivity.instance, checkoutUrl);

                    InputStream responseBodyStream;
                    int responseCode;

                    if (cookieUsage == Cookie.IGNORE) {
                        HttpPost request = new HttpPost(checkoutUrl.toString());

                        HttpParams params = request.getParams();
                        // Redirect handling is turned off so that a 301 reply reaches the
                        // NotPortal check below.
                        params.setParameter("http.protocol.handle-redirects", Boolean.FALSE);
                        request.setParams(params);
                        if (Utils.getResourceBoolean(R.bool.usingAppAccounts)) {
                            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(login, password);
                            request.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
                        }

                        // getPort returns -1 when the URL has no explicit port; the protocol
                        // default is then used, for example 443 for https.
                        int port = checkoutUrl.getPort() != -1 ? checkoutUrl.getPort() : checkoutUrl.getDefaultPort();
                        HttpHost host = new HttpHost(checkoutUrl.getHost(), port, checkoutUrl.getProtocol());

                        HttpResponse response;
                        try {
                            response = NetUtils.createHttpClient(NetUtils.sslSocketFactory).execute(host, request);
                            // A reply without this header makes the [0] index throw, which the
                            // generic catch reports as NotAuthData. A non-numeric version ends up
                            // there as well.
                            if (!isServerCordovaCompatible(response.getHeaders("BX-Cordova-Version")[0].getValue())) {
                                respond(subscriber, new Response(RequestState.WrongCordovaVersion));
                                return;
                            }
                            responseCode = response.getStatusLine().getStatusCode();
                            responseBodyStream = response.getEntity().getContent();
                        } catch (IllegalStateException e) {
                            respond(subscriber, new Response(RequestState.UriFormatNotSupported));
                            return;
                        } catch (Exception e) {
                            respond(subscriber, new Response(RequestState.NotAuthData));
                            return;
                        }
                    } else {
                        HttpURLConnection connection = NetUtils.setupUrlConnection(checkoutUrl);
                        if (Utils.getResourceBoolean(R.bool.usingAppAccounts)) {
                            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(login, password);
                            String colonSeparatedCredentials = String.format("%s:%s", credentials.getUserName(), credentials.getPassword());
                            String encodedCredentials = Base64.encodeToString(colonSeparatedCredentials.getBytes(), Base64.NO_WRAP);
                            connection.setRequestProperty("Authorization", "Basic " + encodedCredentials);
                        }
                        connection.connect();
                        responseCode = connection.getResponseCode();
                        responseBodyStream = connection.getInputStream();
                    }

                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        respond(subscriber, new Response(RequestState.NotPortal));
                        return;
                    }

                    Response authResponse = parseResponse((String) StringStreamIO.INSTANCE.read(responseBodyStream));

                    respond(subscriber, authResponse);
                }
            }

            // Every path calls this exactly once, so each subscriber gets a single value followed
            // by completion.
            private void respond(final Subscriber<? super Response> subscriber, Response response) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Example: "4.0.0" becomes 400, and 400 >= 363 is compatible, while "3.5.0" becomes 350 and is
     * rejected. A string with non-digits makes parseInt throw NumberFormatException.
     */
    static boolean isServerCordovaCompatible(String versionString) {
        int serverCordovaVersion = parseCordovaVersion(versionString);
        int minimumCordovaVersion = parseCordovaVersion(MINIMUM_CORDOVA_VERSION);
        return serverCordovaVersion >= minimumCordovaVersion;
    }
    private static int parseCordovaVersion(String versionString) {
        return Integer.parseInt(versionString.replaceAll("\\.", ""));
    }

    /**
     * Calls callback exactly once. It answers true at once for non-https URLs, when validation is
     * off, when no certificates are returned, or when they are already trusted. Otherwise it
     * answers later from the dialog: the positive button gives true, and the negative button or a
     * cancel gives false.
     */
    private static void checkCertificates(Context context, URL checkoutUrl, Fn.VoidUnary<Boolean> callback) {
        boolean shouldAskTheUser = false;

        if (checkoutUrl.getProtocol().equals("https")) {
            if (NetUtils.serverCertificatesValidationEnabled()) {
                X509Certificate[] certificates = NetUtils.getServerCertificates(checkoutUrl);
                if (certificates.length > 0) {
                    if (!NetUtils.areCertificatesTrusted(certificates)) {
                        shouldAskTheUser = true;

                        // Accepted certificates are stored permanently, so later checks for the
                        // same certificates pass without asking again.
                        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                            boolean trusted = which == DialogInterface.BUTTON_POSITIVE;
                            if(trusted) {
                                NetUtils.addCertificatesPermanently(context, certificates);
                            }
                            callback.apply(trusted);
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.trustCertificateDialog_title);
                        builder.setMessage(context.getString(R.string.trustCertificateDialog_message, checkoutUrl.getHost()));
                        builder.setPositiveButton(R.string.yes, clickListener);
                        builder.setNegativeButton(R.string.nope, clickListener);
                        builder.setOnCancelListener(dialog -> callback.apply(false));

                        // Posted to the UI handler because this method is also called from the
                        // background executor, where a dialog cannot be shown.
                        Utils.UI_HANDLER.post(() -> builder.create().show());
                    }
                }
            }
        }

        if (!shouldAskTheUser) {
            callback.apply(true);
        }
    }

    /**
     * Follows the same decision rules as checkCertificates but emits a single Boolean and
     * completes, for use in the renew chain.
     */
    private static Observable<Boolean> trustCertificates(Context context, URL checkoutUrl) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean shouldAskTheUser = false;

                if (checkoutUrl.getProtocol().equals("https")) {
                    if (NetUtils.serverCertificatesValidationEnabled()) {
                        X509Certificate[] certificates = NetUtils.getServerCertificates(checkoutUrl);
                        if (certificates.length > 0) {
                            if (!NetUtils.areCertificatesTrusted(certificates)) {
                                shouldAskTheUser = true;

                                DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                                    boolean trusted = which == DialogInterface.BUTTON_POSITIVE;
                                    if (trusted) {
                                        NetUtils.addCertificatesPermanently(context, certificates);
                                    }
                                    respond(subscriber, trusted);
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.trustCertificateDialog_title);
                                builder.setMessage(context.getString(R.string.trustCertificateDialog_message, checkoutUrl.getHost()));
                                builder.setPositiveButton(R.string.yes, clickListener);
                                builder.setNegativeButton(R.string.nope, clickListener);
                                builder.setOnCancelListener(dialog -> respond(subscriber, false));

                                Utils.UI_HANDLER.post(() -> builder.create().show());
                            }
                        }
                    }
                }

                if (!shouldAskTheUser) {
                    respond(subscriber, true);
                }
            }

            private void respond(Subscriber<? super Boolean> subscriber, boolean response) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * useModernStyle defaults to false when the response JSON lacks it, because optBoolean falls
     * back to false.
     */
    public static void saveData(UserAccount account, String checkoutUrlPath, Response authResponse) {
        Asserts.assertNotNull(account, "account");
        Asserts.assertNotNull(checkoutUrlPath, "checkoutUrlPath");
        Asserts.assertNotNull(authResponse, "authResponse");

        Pref pref = AppActivity.instance.mPref;
        pref.setServer(account.serverUrl);
        pref.setAccount(account);
        pref.setPushNotificationId(account.pushNotificationId);
        pref.setLastMenuPageUrl(account.lastMenuPageUrl);
        pref.setLastContentPageUrl(account.lastContentPageUrl);
        pref.setCheckUrl(checkoutUrlPath);
        pref.setLastResponse(authResponse.responseJson.toString());
        pref.setModernStyleFlag(authResponse.responseJson.optBoolean("useModernStyle"));
    }

    /**
     * Resets the server to null and the credentials, check URL and last response to empty. The
     * push id, page URLs and style flag are left as they are.
     */
    public static void clearData() {
        Pref pref = AppActivity.instance.mPref;
        pref.setServer(null);
        pref.setUserName("");
        pref.setPassword("");
        pref.setCheckUrl("");
        pref.setLastResponse("");
    }

    public static URL getAvatarUrl(URL serverUrl, Response authResponse) {
        String photoUrl = authResponse.responseJson.optString("photoUrl");
        URL avatarUrl = Utils.makeValidUrl(serverUrl, photoUrl);
        if (avatarUrl == null) {
            try {
                avatarUrl = new URL(serverUrl, photoUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return avatarUrl;
    }

    public static String getPushNotificationID(Response authResponse) {
        // Returns null rather than "" when "target" is absent.
        return authResponse.responseJson.optString("target", null);
    }

    /**
     * A blank body gives None and non-JSON gives NotAuthData. For JSON, "status" is compared
     * ignoring case: "failed" gives StatusFail, "success" (or "SUCCESS") gives Success, and any
     * other value, including a missing one, gives NotPortal. The raw body is always kept.
     */
    public static Response parseResponse(String responseBody) {
        Response response = new Response(RequestState.StatusFail);
        response.responseBody = responseBody;

        if (response.responseBody.trim().isEmpty()) {
            response.responseStatus = RequestState.None;
        } else {
            try {
                response.responseJson = new JSONObject(response.responseBody);
                String authStatus = response.responseJson.optString("status");
                response.responseStatus = authStatus.equalsIgnoreCase("failed") ? RequestState.StatusFail :
                        authStatus.equalsIgnoreCase("success") ? RequestState.Success :
                                RequestState.NotPortal;
            } catch (JSONException e) {
                response.responseStatus = RequestState.NotAuthData;
            }
        }

        return response;
    }

    public static Response newFakeSuccessAuthorizationResponse() throws JSONException {
        Response authResponse = new Response(RequestState.Success);
        // org.json accepts single quotes and unquoted keys, so this parses to a status of
        // "success".
        authResponse.responseBody = "{ status: 'success' }";
        authResponse.responseJson = new JSONObject(authResponse.responseBody);
        return authResponse;
    }
}
