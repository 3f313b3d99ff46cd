/*
 * Collects the registration fields, an optional avatar and agreement to the terms, checks them
 * locally and starts a SignUpUser request. The same screen can also switch to the auth form for
 * joining, start social sign-in or open the terms page. The avatar is chosen from a bottom sheet
 * whose three buttons are built when the view is created. A choice comes back in onActivityResult
 * under request code 1800 for the camera or 1900 for the gallery, and insertUserPhoto shows it.
 * While the sheet is expanded the fragment is registered as a key interceptor on AppActivity, so
 * Back closes the sheet first.
 */
package com.midavel.android.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.dialogs.MessageBoxFragment;
import com.midavel.android.fragments.TopmostFragments;
import com.midavel.tools.buttons.ButtonUtils;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;

public class SignUpInputForm extends SignUp {

    /**
     * Menu ids are stored as view tags on the sheet buttons and read back in onMenuItemClick.
     */
    private static final int MENU_DELETE_PHOTO = 0;
    private static final int MENU_CAPTURE_PHOTO = 1;
    private static final int MENU_SELECT_PHOTO = 2;

    /**
     * These are static, so handleArguments on any instance overwrites values shared by all
     * instances, and the values outlive the fragment.
     */
    private static String portal;
    private static String secret;
    private static String clientId;

    /**
     * Used by showBottomMenu, hideBottomMenu, onMenuItemClick and interceptKey, so those calls
     * need onViewCreated to have run.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private ViewGroup bottomSheetMenu;
    private RoundedImageView userPhoto;
    /**
     * Created in createBottomMenu. It is shown only while an avatar is set.
     */
    private View deleteAvatarButton;
    private CheckBox termsCheckbox;

    @Override
    public void setInflatedLayout() {
        inflatedResourcesId = R.layout.signup_input_form;
    }

    @Override
    public void handleArguments(@Nullable Bundle args) {
        // A missing args bundle or key gives "" for each value, which keeps the later
        // portal.isEmpty() check from failing on null.
        portal = args != null ? args.getString("extra_args_portal", "") : "";
        secret = args != null ? args.getString("extra_args_secret", "") : "";
        clientId = args != null ? args.getString("extra_args_client_id", "") : "";
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView label = (TextView) view.findViewById(R.id.portal);
                label.setText(portal);
                // With no portal passed, the label is removed from the layout instead of showing
                // empty text.
                label.setVisibility(portal.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });

        userPhoto = (RoundedImageView) view.findViewById(R.id.user_photo);
        termsCheckbox = (CheckBox) view.findViewById(R.id.agree_terms);

        view.findViewById(R.id.start).setOnClickListener(this);
        view.findViewById(R.id.add_user_photo_btn).setOnClickListener(this);
        view.findViewById(R.id.b24).setOnClickListener(this);
        view.findViewById(R.id.google).setOnClickListener(this);
        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.vkontakte).setOnClickListener(this);
        view.findViewById(R.id.terms_link).setOnClickListener(this);
        view.findViewById(R.id.checkbox_container).setOnClickListener(this);

        bottomSheetMenu = (ViewGroup) view.findViewById(R.id.signup_bottomsheet);
        // Must run before BottomSheetBehavior.from so the buttons exist in the sheet.
        // runOnUiThread runs at once here because onViewCreated is already on the UI thread.
        createBottomMenu();

        final View bottomSheetBackground = view.findViewById(R.id.signup_bottomsheet_background);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetMenu);
        // The sheet starts hidden and opens only through the add-photo button.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                AppActivity activity = (AppActivity) getActivity();
                // Dragging and settling states leave the registration unchanged. Registration
                // follows only the expanded state, and leaving it through collapse or hide
                // unregisters.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        activity.registerKeyEventInterceptor(SignUpInputForm.this);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        activity.unregisterKeyEventInterceptor(SignUpInputForm.this);
                        break;
                    }
                    default:
                        break;
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The backdrop fades with the sheet: an offset of 0.5, half-way open, gives alpha
                // 0.5.
                bottomSheetBackground.setAlpha(slideOffset);
            }
        });

        // A tap on the sheet outside its buttons closes it. The buttons have their own listeners,
        // which take their clicks first.
        bottomSheetMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomMenu();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.start) {
            // All five fields are trimmed. Whitespace-only input counts as empty, and spaces at
            // the ends of passwords are dropped before comparing and sending.
            String surname = ((EditText) inflatedView.findViewById(R.id.surname)).getText().toString().trim();
            String name = ((EditText) inflatedView.findViewById(R.id.name)).getText().toString().trim();
            String email = ((EditText) inflatedView.findViewById(R.id.email)).getText().toString().trim();
            String password = ((EditText) inflatedView.findViewById(R.id.password)).getText().toString().trim();
            String passwordConfirm = ((EditText) inflatedView.findViewById(R.id.confirm)).getText().toString().trim();
            Bitmap userPhoto = null;

            // The avatar bitmap is read back from the image view's drawable. With no drawable,
            // null is sent as the photo.
            if (((RoundedImageView) inflatedView.findViewById(R.id.user_photo)).getDrawable() != null)
                userPhoto = ((RoundedDrawable) ((RoundedImageView) inflatedView.findViewById(R.id.user_photo)).getDrawable()).getSourceBitmap();

            boolean hasEmptyField = surname.isEmpty() || name.isEmpty() || password.isEmpty() || passwordConfirm.isEmpty() || email.isEmpty();

            // Checks run in order: empty field, password mismatch, terms not accepted. Only the
            // first failure is shown, and the request starts only when all three pass.
            if (hasEmptyField)
                MessageBoxFragment.show(SignUpRequest.getTitleForErrorAlert(), getString(R.string.signup_error_empty_field));
            else if (!password.equals(passwordConfirm))
                MessageBoxFragment.show(SignUpRequest.getTitleForErrorAlert(), getString(R.string.signup_error_pass_not_equal));
            else if (!termsCheckbox.isChecked())
                MessageBoxFragment.show(SignUpRequest.getTitleForErrorAlert(), getString(R.string.signup_error_not_agree_terms));
            else
                new SignUpUser((AppActivity) getActivity(), surname, name, email, password, secret, clientId, userPhoto).execute();
        } else if (id == R.id.add_user_photo_btn)
            showBottomMenu();
        else if (id == R.id.b24) {
            // Passes the portal from the arguments to the joining auth form, then removes this
            // form.
            NativeAuthForm.showAuthFormForJoining(portal);
            TopmostFragments.remove(getClass());
        } else if (id == R.id.google)
            SocialNetworksAuthorization.startSocialAuth((AppActivity) getActivity(), "GoogleOAuth");
        else if (id == R.id.facebook)
            SocialNetworksAuthorization.startSocialAuth((AppActivity) getActivity(), "Facebook");
        else if (id == R.id.vkontakte)
            SocialNetworksAuthorization.startSocialAuth((AppActivity) getActivity(), "VKontakte");
        else if (id == R.id.terms_link) {
            // The language parameter of the terms page comes from the hosting AppActivity's
            // preferences.
            String url = "https://www.signup-portal.example/terms/?user_lang=" + ((AppActivity) getActivity()).mPref.getBitrixMobileLanguage();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        else if (id == R.id.checkbox_container)
            termsCheckbox.setChecked(!termsCheckbox.isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored and keep the current avatar.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bm = null;
            // The camera intent is started without an output Uri, so the result carries its bitmap
            // in the "data" extra.
            if (requestCode == 1800) {
                bm = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == 1900) {
                try {
                    // The gallery result is a content Uri decoded through the content resolver. On
                    // IOException bm stays null, and the avatar is then cleared and hidden.
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            insertUserPhoto(bm);
        }
    }

    @Override
    public boolean interceptKey(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only the release of Back is handled; key-down events and other keys return false. An
        // expanded sheet is hidden and the key consumed, while any other state defers to SignUp.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                handled = true;
            } else {
                handled = super.interceptKey(keyCode, event);
            }
        }

        return handled;
    }

    /**
     * Buttons are added in the order delete, capture, gallery. deleteAvatarButton is kept so
     * showBottomMenu can toggle it.
     */
    private void createBottomMenu() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteAvatarButton = createButton(MENU_DELETE_PHOTO, getString(R.string.signup_photomenu_delete));
                bottomSheetMenu.addView(deleteAvatarButton);
                bottomSheetMenu.addView(createButton(MENU_CAPTURE_PHOTO, getString(R.string.signup_photomenu_capture)));
                bottomSheetMenu.addView(createButton(MENU_SELECT_PHOTO, getString(R.string.signup_photomenu_gallery)));
            }
        });
    }

    /**
     * Inflated without a parent. On Lollipop and later the list-item background is wrapped in a
     * gray ripple, while older versions use it as is. The tag carries the menu id, and a null
     * title shows as "".
     */
    public TextView createButton(int id, String title) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView button = (TextView) inflater.inflate(R.layout.bottom_sheet_menu_item, null);
        Drawable background = getResources().getDrawable(R.drawable.actionsheet_list_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            background = ButtonUtils.createRippleDrawable(Color.GRAY, background);
        button.setBackground(background);
        button.setTag(id);
        button.setText(title == null ? "" : title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClick(view);
            }
        });
        return button;
    }

    public void showBottomMenu() {
        // Deleting is offered only when an avatar drawable exists.
        if (userPhoto.getDrawable() != null)
            deleteAvatarButton.setVisibility(View.VISIBLE);
        else
            deleteAvatarButton.setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void hideBottomMenu() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Every branch ends by hiding the sheet. Capture starts only if some activity can handle the
     * intent; otherwise the tap just closes the sheet. The gallery pick goes through a chooser.
     */
    final void onMenuItemClick(View item) {
        int itemId = (Integer)item.getTag();
        if (itemId == MENU_DELETE_PHOTO) {
            insertUserPhoto(null);
        } else if (itemId == MENU_CAPTURE_PHOTO) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 1800);
            }
        } else if (itemId == MENU_SELECT_PHOTO) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1900);
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void insertUserPhoto(final Bitmap bm) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userPhoto.setImageBitmap(bm);
                // INVISIBLE rather than GONE keeps the photo's space in the layout when the avatar
                // is cleared.
                userPhoto.setVisibility((bm != null) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
}
