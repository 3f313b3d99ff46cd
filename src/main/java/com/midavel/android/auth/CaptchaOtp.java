/*
 * Holds the state of one captcha/OTP challenge: flags derived from the server's response, the
 * image once downloaded, and what the user typed. The constructor decides which inputs are needed
 * and builds the image URL. requestCaptchaImage then loads the image asynchronously through Ion,
 * trims it and stores it before notifying the caller, so getCaptchaBitmap returns null until that
 * callback has fired. The dialog later writes the user's answers back through the setters.
 */
package com.midavel.android.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.midavel.android.net.NetUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Обёртка для OTP и Captcha
 */

public class CaptchaOtp {
    private final Context context;

    public final boolean captcha;

    /**
     * Активирует ввод пользовательского значения OTP
     */
    public boolean otp;

    /**
     * Идентификатор для запроса изображения
     */
    public final String captchaCode;

    /**
     * Url изображения
     */
    public final String captchaUrl;

    /**
     * Домен сервера
     */
    public final String server;

    /**
     * Логин пользователя
     */
    public final String login;

    /**
     * Изображение Captcha
     */
    private Bitmap captchaBitmap;

    /**
     * Пользовательское значение Captcha
     */
    private String captchaUserValue;

    /**
     * Пользовательское значение OTP
     */
    private String otpUserValue;

    public CaptchaOtp(final Context context, String captchaCode, String captchaUrl, String otp, String server, String login) {
        this.context = context;

        // captchaCode, captchaUrl and otp must be non-null because methods are called on them.
        // captcha is on whenever a code is present, and otp is on only for "true" in any letter
        // case.
        captcha = !captchaCode.isEmpty();
        this.otp = otp.equalsIgnoreCase("true");
        this.captchaCode = captchaCode;
        // An empty URL is replaced by one built from the server and code, e.g. server S and code
        // abc give S/mobile/?captcha_sid=abc.
        this.captchaUrl = captchaUrl.isEmpty() ? (server + "/mobile/?captcha_sid=" + captchaCode) : captchaUrl;
        this.server = server;
        this.login = login;
    }

    /**
     * Получает изображение Captcha
     */
    public Bitmap getCaptchaBitmap() {
        return this.captchaBitmap;
    }

    public String getCaptchaUserValue() {
        return this.captchaUserValue;
    }

    public void setCaptchaUserValue(final String captchaUserValue) {
        this.captchaUserValue = captchaUserValue;
    }

    public String getOtpUserValue() {
        return this.otpUserValue;
    }

    public void setOtpUserValue(final String otpUserValue) {
        this.otpUserValue = otpUserValue;
    }

    /**
     * Запрашивает изображение для ввода значения Captcha
     *
     * @param captchaCallback - Слушатель-обработчик завершения запроса картинки captcha
     */
    void requestCaptchaImage(@NonNull final OnCaptchaReceived captchaCallback) {

        Ion.with(context)
                .load(captchaUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        if (e == null) {
                            // Drops a one-pixel border on every side: a 120x50 image becomes
                            // 118x48 taken from offset (1,1). On failure the stack trace is
                            // printed and the callback is not called, so the image view stays
                            // empty.
                            captchaBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                            captchaCallback.onReceived(captchaBitmap);
                        } else e.printStackTrace();
                    }
                });
    }

    /**
     * Blocking download of the same image on an AsyncTask. doInBackground fetches and trims it off
     * the main thread, and onPostExecute stores it and notifies the callback on the main thread.
     * An IOException yields a null bitmap that is still passed to the callback.
     */
    private class CaptchaDownloader extends AsyncTask<String, Void, Bitmap> {

        private final OnCaptchaReceived captchaCallback;

        public CaptchaDownloader(OnCaptchaReceived captchaCallback) {
            this.captchaCallback = captchaCallback;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            try {
                URLConnection connection = NetUtils.setupUrlConnection(new URL(params[0]));

                InputStream inputStream = connection.getInputStream();

                Bitmap img = BitmapFactory.decodeStream(inputStream);

                bitmap = Bitmap.createBitmap(img, 1, 1, img.getWidth() - 2, img.getHeight() - 2);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            captchaBitmap = bitmap;

            captchaCallback.onReceived(captchaBitmap);
        }

    }

    /**
     * Слушатель, получения ответа от сервера по запросу изображения Captcha
     */
    interface OnCaptchaReceived {
        void onReceived(Bitmap result);
    }

}
