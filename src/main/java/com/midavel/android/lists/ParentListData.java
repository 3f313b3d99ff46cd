/*
 * Holds list display options that can be filled only through a staged builder. create returns the
 * first stage, and each stage's method stores one field on the shared outer instance and returns
 * the next stage. Callers therefore supply selection mode, title flag, submit callback, fallback
 * title, left and right buttons, close callback and search-field flag in exactly that order. The
 * last stage returns the filled object, whose getters just read the fields back.
 */
package com.midavel.android.lists;

import android.view.View;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

class ParentListData {
    private ListSettings.SelectionMode selectionMode;
    private boolean showtitle;
    private Fn.VoidUnary<Iterable<ListItem>> onSubmit;
    private Option<String> fallbackTitle;
    private Option<View> leftButton;
    private Option<View> rightButton;
    private Fn.VoidProcedure onClose;
    private boolean showSearchField;
    private boolean stackFromBottom;

    /**
     * Private so that instances come only from create, which forces callers through the setter
     * chain.
     */
    private ParentListData() {}

    /**
     * Built together with its outer object, and it is the entry stage that create hands out.
     */
    final private SelectionModeSetter selectionModeSetter = new SelectionModeSetter();

    /**
     * Each call makes a fresh instance, so two separate chains never write into the same fields.
     */
    static SelectionModeSetter create() {
        ParentListData overrides = new ParentListData();
        return overrides.selectionModeSetter;
    }

    public ListSettings.SelectionMode selectionMode() {
        return selectionMode;
    }

    public boolean showtitle() {
        return showtitle;
    }

    public Fn.VoidUnary<Iterable<ListItem>> onSubmit() {
        return onSubmit;
    }

    public Option<String> fallbackTitle() {
        return fallbackTitle;
    }

    public Option<View> leftButton() {
        return leftButton;
    }

    public Option<View> rightButton() {
        return rightButton;
    }

    public Fn.VoidProcedure onClose() {
        return onClose;
    }

    public boolean showSearchField() {
        return showSearchField;
    }

    public boolean stackFromBottom() {
        return stackFromBottom;
    }

    class SelectionModeSetter {
        ShowtitleSetter withSelectionMode(ListSettings.SelectionMode selectionMode) {
            // ParentListData.this writes into the outer object that created this stage, which is
            // why every stage is a non-static inner class.
            ParentListData.this.selectionMode = selectionMode;
            return new ShowtitleSetter();
        }
    }

    class ShowtitleSetter {
        OnSubmitSetter withShowtitle(boolean showtitle) {
            ParentListData.this.showtitle = showtitle;
            return new OnSubmitSetter();
        }
    }

    class OnSubmitSetter {
        FallbackTitleSetter withOnSubmit(Fn.VoidUnary<Iterable<ListItem>> onSubmit) {
            ParentListData.this.onSubmit = onSubmit;
            return new FallbackTitleSetter();
        }
    }

    class FallbackTitleSetter {
        LeftButtonSetter withFallbackTitle(Option<String> fallbackTitle) {
            ParentListData.this.fallbackTitle = fallbackTitle;
            return new LeftButtonSetter();
        }
    }

    class LeftButtonSetter {
        RightButtonSetter withLeftButton(Option<View> leftButton) {
            ParentListData.this.leftButton = leftButton;
            return new RightButtonSetter();
        }
    }

    class RightButtonSetter {
        OnCloseSetter withRightButton(Option<View> rightButton) {
            ParentListData.this.rightButton = rightButton;
            return new OnCloseSetter();
        }
    }

    class OnCloseSetter {
        ShowSearchFieldSetter withOnClose(Fn.VoidProcedure onClose) {
            ParentListData.this.onClose = onClose;
            return new ShowSearchFieldSetter();
        }
    }

    class ShowSearchFieldSetter {
        /**
         * Final stage: it returns the outer object rather than another setter, which ends the
         * chain.
         */
        ParentListData withShowSearchField(boolean showSearchField) {
            ParentListData.this.showSearchField = showSearchField;
            return ParentListData.this;
        }
    }

    class StackFromBottomSetter {
        ParentListData stackFromBottomSetter(boolean stackFromBottom) {
            ParentListData.this.stackFromBottom = stackFromBottom;
            return ParentListData.this;
        }
    }
}
