/*
 * Abstract base for screens that list accounts: a subclass sets the layout with
 * setRootViewResource before the view is created. That layout must contain the actionbar, add,
 * mode-flipper, mode-button, mode-text, list and placeholder views. onViewCreated binds them and
 * routes clicks: the add button and list items go to abstract handlers, and the mode button and
 * mode text toggle edit mode, flip the header and call the abstract setEditMode. The activity is
 * stored on attach and used to post view updates to the UI thread.
 */
package com.midavel.android.accounts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midavel.android.AppActivity;
import com.midavel.android.R;

public abstract class AccountsListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AccountRemoveListener {

    private int rootViewResource;

    /**
     * Static, so every instance shares it and the most recently attached fragment's activity is
     * used.
     */
    protected static AppActivity activity;
    private RelativeLayout actionBar;

    private ImageView addButton;
    private ImageView workModeButton;

    private ViewFlipper workModeFlipper;

    private TextView workModeTextView;
    private ListView accountList;

    protected boolean isEditButtonChecked;
    private TextView txtDummy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        // rootViewResource stays 0 unless setRootViewResource was called before this runs.
        return inflater.inflate(rootViewResource, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        actionBar = (RelativeLayout) view.findViewById(R.id.actionbar);
        addButton = (ImageView) view.findViewById(R.id.addButton);
        workModeFlipper = (ViewFlipper) view.findViewById(R.id.workModeFlipper);
        workModeButton = (ImageView) view.findViewById(R.id.workModeButton);
        workModeTextView = (TextView) view.findViewById(R.id.workModeTextView);
        accountList = (ListView) view.findViewById(R.id.accountList);
        txtDummy = (TextView) view.findViewById(R.id.txtDummy);

        addButton.setOnClickListener(this);
        workModeButton.setOnClickListener(this);
        workModeTextView.setOnClickListener(this);
        accountList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addButton) {
            onClickAddButton(v);
        } else if (id == R.id.workModeButton) {
            // Acts only when the toggle turns edit mode on.
            if (toggleEditMode()) {
                getWorkModeFlipper().showNext();
                getAddButton().setVisibility(View.INVISIBLE);
                setEditMode(isEditButtonChecked);
            }
        } else if (id == R.id.workModeTextView) {
            // Each branch flips the flag even when it does nothing else: if edit mode is already
            // on, tapping the button turns the flag off without flipping the header, and tapping
            // the text then turns it back on and also does nothing.
            if (!toggleEditMode()) {
                workModeFlipper.showPrevious();
                addButton.setVisibility(View.VISIBLE);
                setEditMode(isEditButtonChecked);
            }
        }
    }


    /*
     * Обработчик нажатия на кнопку добавления аккаунта
     * */
    public abstract void onClickAddButton(View v);


    /*
     * Обработчик события нажатия элементов ListView
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onClickItemList(parent, view, position, id);
    }

    /*
     * Обработчик нажатия элементов ListView
     * */
    public abstract void onClickItemList(AdapterView<?> parent, View view, int position, long id);

    /**
     * Posting to the UI thread lets callers on other threads change the background; onAttach must
     * have run so that activity is set.
     */
    public void setActionBarBackground(final Drawable drawable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionBar.setBackground(drawable);
            }
        });
    }


    /*
     * Переключатель состояния кнопки, возвращает true, если включён режим редактирования
     * */
    public boolean toggleEditMode() {
        // Returns the new state: off becomes on and returns true, on becomes off and returns
        // false.
        boolean result = false;
        if (isEditButtonChecked) {
            isEditButtonChecked = false;
        } else {
            isEditButtonChecked = true;
            result = true;
        }

        return result;
    }


    /*
     * Установка текущего режима отображения модального окна
     * */
    public abstract void setEditMode(boolean isEditMode);

    public ImageView getAddButton() {
        return addButton;
    }

    public ViewFlipper getWorkModeFlipper() {
        return workModeFlipper;
    }

    public ImageView getWorkModeButton() {
        return workModeButton;
    }

    public TextView getWorkModeTextView() {
        return workModeTextView;
    }

    public ListView getAccountList() {
        return accountList;
    }

    public void setRootViewResource(int rootViewResource) {
        this.rootViewResource = rootViewResource;
    }

    /**
     * Shows the placeholder text when isEmpty is true and removes it from the layout otherwise,
     * posted to the UI thread like setActionBarBackground.
     */
    public void showOrNotDummy(final boolean isEmpty){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtDummy.setVisibility(isEmpty? View.VISIBLE : View.GONE);
            }
        });
    }
}
