/*
 * Renders each stored account as a list row showing the login, the server with its port, a lock
 * icon for https servers and the avatar. A row counts as current only when preferences report an
 * authorized session and the account equals the one AccountStorage rebuilds from preferences. That
 * decides the highlight background and the checkmark. setShowEditControls switches every row
 * between the checkmark and the remove and edit buttons, then redraws the list. Remove clicks are
 * passed by position to the AccountRemoveListener given to the constructor.
 */
package com.midavel.android.accounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.classes.ImageUpdater;
import com.midavel.android.context.SliderContext;
import com.makeramen.roundedimageview.RoundedImageView;

public class AccountAdapter extends ArrayAdapter<UserAccount> {

    /**
     * The same layout is handed to the ArrayAdapter superclass and inflated for every row in
     * getView.
     */
    private static final int viewResourceId = R.layout.account_list_item;

    /**
     * Starts false, so rows first appear with checkmarks and without remove or edit buttons.
     */
    private boolean showEditControls = false;

    private ImageUpdater imageUpdater;
    private final AccountRemoveListener accountRemoveListener;

    public AccountAdapter(Context context, AccountRemoveListener accountRemoveListener) {
        super(context, viewResourceId);
        imageUpdater = new ImageUpdater(context);
        this.accountRemoveListener = accountRemoveListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        UserAccount account = getItem(position);

        // Inflated without attaching, so the ListView can add the row itself; convertView is not
        // used.
        View rootView = LayoutInflater.from(context).inflate(viewResourceId, parent, false);

        TextView loginTextView = (TextView) rootView.findViewById(R.id.login);
        loginTextView.setText(account.login);

        TextView serverTextView = (TextView) rootView.findViewById(R.id.server);
        serverTextView.setText(account.getServerWithPort());

        ImageView secureImageView =
                (ImageView) rootView.findViewById(R.id.secureImage);
        secureImageView.setVisibility(
                account.serverUrl.getProtocol().equals("https") ? View.VISIBLE : View.GONE);

        LinearLayout userProfileBackground = (LinearLayout) rootView.findViewById(R.id.rootLayout);
        ImageView checkmarkImage = (ImageView) rootView.findViewById(R.id.checkmarkImage);

        boolean equalsCurrent = false;
        UserAccount currentAccount = AccountStorage.fromPreferences();
        // The adapter's context must be a SliderContext, otherwise this cast throws
        // ClassCastException.
        boolean isAuthorized = ((SliderContext) context).mPref.getAuthStatus();

        // Equality goes through UserAccount.equals, so a row is marked current only while the user
        // is authorized and preferences hold a matching account.
        if (isAuthorized && currentAccount != null && account.equals(currentAccount)) {
            equalsCurrent = true;
        }

        int backgroundId;
        // In edit mode every row gets the plain background, even the current one, so the highlight
        // disappears; the checkmark chosen below is hidden in that mode too.
        if (showEditControls) {
            backgroundId = R.drawable.user_profile_states;
        } else {
            if (equalsCurrent) {
                backgroundId = R.drawable.user_profile_current_states;
            } else {
                backgroundId = R.drawable.user_profile_states;
            }
        }
        userProfileBackground.setBackground(
                context.getResources().getDrawable(backgroundId));

        int imageId;
        if (equalsCurrent) {
            imageId = R.drawable.account_icon_check_gray;
        } else {
            imageId = R.drawable.menu_icon_check_empty;
        }
        checkmarkImage.setImageResource(imageId);

        ImageView removeButton = (ImageView) rootView.findViewById(R.id.removeButton);
        removeButton.setVisibility(this.showEditControls ? View.VISIBLE : View.GONE);
        checkmarkImage.setVisibility(this.showEditControls ? View.GONE : View.VISIBLE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured when this row was built is reported, and clicks are
                // ignored while the adapter is empty or no listener was supplied.
                if (getCount() > 0 && accountRemoveListener != null) {
                    accountRemoveListener.onAccountRemoved(position);
                }
            }
        });

        View editButton = rootView.findViewById(R.id.editButton);
        editButton.setVisibility(this.showEditControls ? View.VISIBLE : View.GONE);


        RoundedImageView avatarView =
                (RoundedImageView) rootView.findViewById(R.id.avatar);

        // Accounts without an avatar URL keep the layout's default image; otherwise the URL is
        // stored as a tag under imageUpdaterUrlTag before the load starts.
        if (account.avatarUrl != null) {
            avatarView.setTag(R.id.imageUpdaterUrlTag, account.avatarUrl.toString());

            imageUpdater.updateSilently(
                    account.avatarUrl.toString(),
                    avatarView, ImageUpdater.TagChecking.DISABLE);
        }
        return rootView;
    }

    /**
     * notifyDataSetChanged makes the ListView call getView again, so visible rows switch between
     * checkmark and edit controls at once.
     */
    public void setShowEditControls(boolean showEditControls) {
        this.showEditControls = showEditControls;
        notifyDataSetChanged();
    }
}
