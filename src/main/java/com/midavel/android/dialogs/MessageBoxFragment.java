/*
 * Shows a simple alert dialog with a title, a message and an OK button. create stores the title
 * and message through two argument helpers, and onCreateDialog reads them back when the framework
 * builds the dialog. The static show hands the display to
 * AppActivity.instance.runForegroundAction. The show override adds the fragment with a commit that
 * tolerates state loss by setting DialogFragment's private flags through reflection, and falls
 * back to the standard show if that fails.
 */
package com.midavel.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.tools.StringFragmentArgument;

import java.lang.reflect.Field;

public class MessageBoxFragment extends DialogFragment
{
	private static final StringFragmentArgument titleArg = new StringFragmentArgument("title");
	private static final StringFragmentArgument messageArg = new StringFragmentArgument("message");

	public static MessageBoxFragment create(String title, String message)
	{
		MessageBoxFragment f = new MessageBoxFragment();

		// The values are read back in onCreateDialog through these same argument objects.
		titleArg.set(f, title);
		messageArg.set(f, message);

		return f;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Resources r = AppActivity.instance.getResources();
		// The positive button has no listener, so OK only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.instance)
				.setTitle(titleArg.get(this))
				.setMessage(messageArg.get(this))
				.setPositiveButton(r.getString(R.string.ok), null);

		return builder.create();
	}

	public static void show(String title, String message)
	{
		MessageBoxFragment f = create(title, message);

		// The fragment is built on the calling thread, but showing it is deferred to the
		// activity's foreground action queue.
		AppActivity.instance.runForegroundAction(() -> showFragment(f));
	}

	static void showFragment(MessageBoxFragment f)
	{
		f.show(AppActivity.instance.getSupportFragmentManager(), f.getClass().getName());
	}

	/**
	 * Shows the dialog with a state-loss-tolerant commit by setting DialogFragment's
	 * internal flags via reflection; falls back to the default show if that fails.
	 */
	@Override
	public void show(FragmentManager manager, String tag)
	{
		try
		{
			Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
			Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
			mDismissed.setAccessible(true);
			mShownByMe.setAccessible(true);
			// These are the same flags the standard show sets before adding the fragment, so a
			// later dismiss behaves as if super.show had been used.
			mDismissed.setBoolean(this, false);
			mShownByMe.setBoolean(this, true);
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			// Unlike commit, this does not throw once the activity has saved its state, but the
			// add may then be lost when the activity is restored.
			ft.commitAllowingStateLoss();
		}
		catch(NoSuchFieldException e)
		{
			e.printStackTrace();
			// The ordinary show commits normally, so it keeps the standard behaviour when the
			// state has already been saved.
			super.show(manager, tag);
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
			super.show(manager, tag);
		}
	}
}
