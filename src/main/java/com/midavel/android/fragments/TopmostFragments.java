/*
 * Keeps one fragment per class in a static map and shows it in the app's topmost view group, or
 * removes it. show first removes any fragment registered for the class. It then takes the map
 * entry or creates an instance by reflection, replaces its arguments, and reloads the web view of
 * a WebViewFragment. Finally it queues the add-and-show transaction through
 * AppActivity.instance.runForegroundAction. remove drops the map entry and queues a removal
 * transaction, and isShowing reports the registered instance's visibility.
 */
package com.midavel.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.midavel.android.AppActivity;
import com.midavel.android.Utils;
import com.midavel.android.web.WebView;
import com.midavel.android.web.WebViewFragment;
import com.googlecode.totallylazy.Option;

import java.util.HashMap;

/**
 * A helper class that shows and removes single instances of fragments on top of the app's views.
 */
public class TopmostFragments
{
	/**
	 * Maps each fragment class to its registered instance; show and remove synchronize on this
	 * map.
	 */
	private static final HashMap<Class, Fragment> instances = new HashMap<>();

	public static void show(Class fragmentClass)
	{
		show(fragmentClass, null);
	}

	public static void show(Class fragmentClass, Bundle args)
	{
		// Clears the previous registration and queues its removal first, so the lookup below
		// normally finds no entry and creates a new instance.
		remove(fragmentClass);

		Fragment f;

		try
		{
			synchronized(instances)
			{
				Option<Fragment> fragmentOption = Option.option(instances.get(fragmentClass));

				// newInstance needs an accessible no-argument constructor; any failure is printed
				// and show returns without showing anything.
				f = fragmentOption.getOrElse(() -> newFragment(fragmentClass));

				instances.put(fragmentClass, f);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}

		if(f != null)
		{
			if(args != null)
			{
				// Existing arguments are emptied and refilled rather than replaced, since
				// setArguments is not allowed once a fragment has been added.
				Bundle fragmentArgs = f.getArguments();

				if(fragmentArgs != null)
				{
					fragmentArgs.clear();
					fragmentArgs.putAll(args);
				}
				else
				{
					f.setArguments(args);
				}
			}

			if(f instanceof WebViewFragment)
			{
				WebView wv = ((WebViewFragment)f).webView();

				if(wv != null)
				{
					// A reused web view fragment reloads its page so that it shows fresh content.
					wv.reload();
				}
			}

			AppActivity.instance.runForegroundAction(() -> showFragment(f));
		}
	}

	static Fragment newFragment(Class fragmentClass) throws Exception
	{
		return (Fragment)fragmentClass.newInstance();
	}

	static void showFragment(Fragment f)
	{
		FragmentManager fm = AppActivity.instance.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		int fragmentId = f.getId();

		// Looks the fragment up by container id when it has one, otherwise by tag.
		Fragment existingFragment = fragmentId != 0
				? fm.findFragmentById(fragmentId)
				: fm.findFragmentByTag(f.getTag());

		// Adds the fragment to the topmost view group only if the manager does not already hold
		// it; ft.show then reveals an instance that was hidden.
		if(existingFragment == null && !f.isAdded())
		{
			ft.add(Utils.getAppTopMostViewGroup().getId(), f);
		}

		ft.show(f);
		// Allowing state loss lets this run after the activity has saved its state, at the cost of
		// the change being lost on restore.
		ft.commitAllowingStateLoss();
	}

	public static void remove(Class fragmentClass)
	{
		Fragment f;

		synchronized(instances)
		{
			f = instances.get(fragmentClass);
			// The entry is dropped immediately, while the removal transaction runs later on the
			// foreground action queue.
			instances.remove(fragmentClass);
		}

		if(f != null)
		{
			AppActivity.instance.runForegroundAction(() -> {
				FragmentManager fm = AppActivity.instance.getSupportFragmentManager();
				fm.beginTransaction().remove(f).commitAllowingStateLoss();
			});
		}
	}

	public static boolean isShowing(Class fragmentClass)
	{
		Fragment fragment = instances.get(fragmentClass);

		// isVisible stays false until the queued transaction has run, so this returns false right
		// after show.
		return
				fragment != null &&
				fragment.isVisible();
	}
}
