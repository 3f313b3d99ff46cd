/*
 * Hosts a content fragment inside an inflated PageFragmentView, adding it as a child fragment once
 * the view exists, so setContent must be called before the view is created. The created view is
 * sent once through view(), cached for later subscribers and delivered on the main thread.
 * detachContent removes the child again, and onDetach resets the child fragment manager so a later
 * attach starts with a fresh one.
 */
package com.midavel.android.navigation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midavel.android.R;

import java.lang.reflect.Field;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class PageFragment extends Fragment {
    /**
     * Shared by all instances so each child transaction gets its own tag, such as the class name
     * followed by (0), then (1).
     */
    private static int counter = 0;
    private final Subject<PageFragmentView, PageFragmentView> viewSubject = PublishSubject.create();
    /**
     * take(1) keeps only the first view; cache subscribes to the subject only when view() is first
     * subscribed, so an emission before that is not seen.
     */
    private final Observable<PageFragmentView> viewObservable = viewSubject
            .take(1).cache().observeOn(AndroidSchedulers.mainThread());

    Observable<PageFragmentView> view() {
        return viewObservable;
    }

    private Fragment contentFragment;
    void setContent(Fragment content) {
        contentFragment = content;
    }

    void detachContent() {
        // Both fragments must be attached; commitNowAllowingStateLoss removes the child at once,
        // even after state has been saved.
        if (isAdded() && contentFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(contentFragment)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override public void onDetach() {
        super.onDetach();

        // Drop the child fragment manager so a fresh one is created on the next attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field surfaces as a RuntimeException, failing the detach.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable @Override public PageFragmentView onCreateView(final LayoutInflater inflater,
                                                             @Nullable final ViewGroup container,
                                                             @Nullable final Bundle savedInstanceState) {
        // The layout root must be a PageFragmentView or the cast throws; attachToRoot is false
        // because the fragment manager attaches the view.
        return (PageFragmentView) inflater.inflate(R.layout.page_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the activity is finishing, no content is added and view() never emits.
        if (!getActivity().isFinishing()) {
            final PageFragmentView pageFragmentView = (PageFragmentView) view;
            final FragmentManager childFragmentManager = getChildFragmentManager();
            final FragmentTransaction transaction = childFragmentManager.beginTransaction();

            transaction.add(pageFragmentView.contentContainer().getId(),
                    contentFragment,
                    String.format("%s(%s)", getClass().getName(), counter++)).commit();
            viewSubject.onNext(pageFragmentView);
        }
    }
}
