/*
 * Shows a non-cancelable dialog asking for a captcha answer, an OTP, or both, according to the
 * flags of a CaptchaOtp. setData must be called before show, since show refuses to display without
 * it and onCreateDialog reads the flags directly; setDialogClosedListener is optional. Pressing
 * either button copies the trimmed inputs into the CaptchaOtp and passes the pressed view to the
 * listener so it can tell submit from cancel. It then dismisses the dialog.
 */
package com.midavel.android.auth;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midavel.android.R;

import java.lang.reflect.Field;

/**
 * Диалог для ввода значения capthca/otp
 */

public class CaptchaOtpDialog extends DialogFragment {

    private static final String TAG = CaptchaOtpDialog.class.getSimpleName();

    private CaptchaOtp captchaOtp;

    private OnDialogClosed dialogClosedListener;

    private EditText captchaField;
    private EditText otpField;

    @Override
    public void show(FragmentManager manager, String tag) {

        // Without data the dialog is not shown at all; the problem is only logged.
        if (captchaOtp != null) {

            //выставляет служебные флаги DialogFragment и показывает диалог через commitAllowingStateLoss
            try {
                // Sets the two private flags the way DialogFragment.show does, but commits with
                // commitAllowingStateLoss, so showing after the activity has saved its state does
                // not throw. If these fields are missing or access is denied, the ordinary show is
                // used instead, and that one does throw in that state.
                Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
                Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");

                mDismissed.setAccessible(true);
                mShownByMe.setAccessible(true);

                mDismissed.setBoolean(this, false);
                mShownByMe.setBoolean(this, true);

                FragmentTransaction ft = manager.beginTransaction();

                ft.add(this, tag);
                ft.commitAllowingStateLoss();

            } catch (NoSuchFieldException e) {
                e.printStackTrace();

                super.show(manager, tag);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

                super.show(manager, tag);
            }

        } else
        {
            Log.e(TAG, "show: ", new Throwable("Отсутствует объект CaptchaOtp"));
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.captcha_otp_dialog, null);

        LinearLayout captchaForm = (LinearLayout) view.findViewById(R.id.captchaForm);
        final ImageView captchaImage = (ImageView) view.findViewById(R.id.captchaImage);
        captchaField = (EditText) view.findViewById(R.id.captchaKey);
        otpField = (EditText) view.findViewById(R.id.otpKey);
        Button submitBtn = (Button) view.findViewById(R.id.btnSubmit);
        Button cancelBtn = (Button) view.findViewById(R.id.btnCancel);

        captchaForm.setVisibility(captchaOtp.captcha ? View.VISIBLE: View.GONE);
        otpField.setVisibility(captchaOtp.otp ? View.VISIBLE: View.GONE);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClickListener(view);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClickListener(view);
            }
        });

       // An image already stored on the CaptchaOtp is reused. Otherwise it is requested, and the
       // ImageView is filled when the callback arrives.
       if (captchaOtp.captcha) {
            Bitmap captchaBitmap = captchaOtp.getCaptchaBitmap();
            if (captchaBitmap != null) {
                captchaImage.setImageBitmap(captchaBitmap);
            } else captchaOtp.requestCaptchaImage(new CaptchaOtp.OnCaptchaReceived() {
                @Override
                public void onReceived(Bitmap result) {
                    captchaImage.setImageBitmap(result);
                }
            });
        }

        Dialog dialog = new Dialog(getActivity(), R.style.CaptchaOtpDialog);
        dialog.setContentView(view);
        // Outside taps and the back button are both disabled, so the dialog closes only through
        // processClickListener.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    public void setDialogClosedListener(OnDialogClosed dialogClosedListener) {
        this.dialogClosedListener = dialogClosedListener;
    }

    public void setData(@NonNull CaptchaOtp captchaOtp) {
        this.captchaOtp = captchaOtp;
    }

    /**
     * Слушатель обработки диалогового окна
     */
    public interface OnDialogClosed
    {
        /**
         * Событие закрытия или события по кнопке
         *
         * @param view - кнопка диалога
         * @param captchaOtp - данные captcha/otp
         */
        void onClosed(View view, CaptchaOtp captchaOtp);
    }

    final void processClickListener(@NonNull View view) {
        // Both fields are read whichever button was pressed and whether or not they are visible.
        // Without a listener nothing is copied, but the dialog is still dismissed.
        if (dialogClosedListener != null) {
            captchaOtp.setCaptchaUserValue(captchaField.getText().toString().trim());
            captchaOtp.setOtpUserValue(otpField.getText().toString().trim());

            dialogClosedListener.onClosed(view, captchaOtp);
        }

        dismiss();
    }
}
