/*
 * Builds and shows a single- or multiple-choice alert dialog over an array of strings and reports
 * the chosen strings to a callback. show keeps only the default items found in choices and seeds
 * isItemSelected from them. It then configures an AlertDialog.Builder kept in a field and adds the
 * fragment if it is not already added. onCreateDialog builds the dialog from that builder, so show
 * must run before the framework creates the dialog. The item listeners update isItemSelected, and
 * OK posts the filtered result to the given Handler.
 */
package com.midavel.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.midavel.android.R;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.log.Logger;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Helper class which handles showing multi and single select dialogs.
 */
public class SelectDialogFragment extends DialogFragment
{
	private static final Logger logger = new Logger(SelectDialogFragment.class.getSimpleName());

	/**
	 * One flag per index of the choices array passed to show; shared by the item listeners, the OK
	 * handler and the neutral button.
	 */
	private Boolean[] isItemSelected = new Boolean[0];
	/**
	 * Set by show and consumed by onCreateDialog, which needs it to be non-null.
	 */
	private AlertDialog.Builder builder = null;

	public void show(
			boolean enableMultiSelection,
			final String[] choices,
			String[] defaultItems,
			FragmentActivity activity,
			final Handler handler,
			final Fn.VoidUnary<String[]> callback
	)
	{
		// Defaults missing from choices are dropped with a logged warning; e.g. choices {a,b} with
		// defaults {b,c} keeps {b}.
		final String[] existingDefaultItems =
				Fn.filter(defaultItems, new Fn.Unary<Boolean, String>() {
					@Override
					public Boolean apply(String arg)
					{
						boolean contains = ArrayUtils.contains(choices, arg);

						if(!contains)
						{
							logger.log("warning: item '%s' is a default item, but it's not in the item list", arg);
						}

						return contains;
					}
				});

		// A choice starts selected if it is among the kept defaults; with the example above this
		// gives {false,true}.
		isItemSelected = Fn.map(choices, new Fn.Unary<Boolean, String>() {
			@Override
			public Boolean apply(String choice)
			{
				return ArrayUtils.contains(existingDefaultItems, choice);
			}
		});

		builder = new AlertDialog.Builder(activity);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The result is computed and delivered on the handler's thread, using whatever
				// isItemSelected holds at that moment.
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						String[] result = Fn.filter(choices, new Fn.Unary<Boolean, String>() {
							@Override
							public Boolean apply(String arg)
							{
								// indexOf returns the first match, so duplicate strings in choices
								// all use the first copy's flag.
								return isItemSelected[ArrayUtils.indexOf(choices, arg)];
							}
						});

						callback.apply(result);
					}
				});
            }
        });

		builder.setNegativeButton(R.string.cancel, null);

		if(enableMultiSelection)
		{
			builder.setMultiChoiceItems(
					choices,
					ArrayUtils.toPrimitive(isItemSelected),

					new DialogInterface.OnMultiChoiceClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which, boolean isChecked)
						{
							logger.log("OnMultiChoiceClickListener[%s]: '%s' -> %s", dialogInterface.toString(), choices[which], isChecked);

							isItemSelected[which] = isChecked;
						}
					});
		}
		else
		{
			// Single-choice mode uses only the first kept default.
			int defaultItem =
					existingDefaultItems.length > 0 ? 0 : -1;

			// With no kept default, index 0 is preselected; e.g. choices {a,b,c} with defaults {c}
			// gives 2, and with no defaults it gives 0.
			int selectedItemIndex =
					defaultItem >= 0 ? ArrayUtils.indexOf(choices, existingDefaultItems[defaultItem]) : 0;

			// Clears the seeding done for multi-select so that at most one flag is true.
			Arrays.fill(isItemSelected, false);

			if(selectedItemIndex >= 0)
			{
				isItemSelected[selectedItemIndex] = true;
			}

			builder.setSingleChoiceItems(choices, selectedItemIndex, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							logger.log("OnClickListener[%s]: '%s' -> %s", dialogInterface, which, isItemSelected[which]);

							// Radio behaviour: clearing every flag before setting the tapped one
							// keeps exactly one selection.
							Arrays.fill(isItemSelected, false);

							isItemSelected[which] = true;
						}
					});
		}

		if(enableMultiSelection)
		{
			// No listener is given here because onCreateDialog installs its own click listener on
			// the shown button, which also keeps the dialog open while toggling.
			builder.setNeutralButton(chooseNeutralButtonTextResource(), null);
		}

		// Prevents adding the fragment a second time when show is called again on an instance that
		// is already added.
		if(!isAdded())
		{
			show(activity.getSupportFragmentManager(), getClass().getName());
		}
	}

	public void hide()
	{
		dismiss();
	}

	/**
	 * The neutral button is used to select All / Select None in the multi select dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog dialog = builder.create();
		final ListView listView = dialog.getListView();

		// Keeping the scroll bar visible shows that a long list scrolls.
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollbarFadingEnabled(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialogInterface)
			{
				final Button allButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

				if(allButton != null)
				{
					allButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// If every item is selected, the button clears them all; otherwise it
							// selects all, e.g. {true,false} becomes {true,true}.
							boolean check = !areAllItemsSelected();

							// Updates both the flags and the visible check marks, looping over the
							// list's item count.
							for(int i = 0; i < listView.getCount(); i++)
							{
								isItemSelected[i] = check;

								listView.setItemChecked(i, isItemSelected[i]);
							}

							// The label is recomputed from the new state, so All becomes None
							// after selecting everything and switches back after clearing.
							allButton.setText(chooseNeutralButtonTextResource());
						}
					});
				}
			}
		});

		return dialog;
	}

	private int chooseNeutralButtonTextResource()
	{
		// The label offers the opposite of the current state: None when every item is selected,
		// otherwise All.
		return areAllItemsSelected() ? R.string.none : R.string.all;
	}

	private boolean areAllItemsSelected()
	{
		return Fn.fold(isItemSelected, true, Fn.And);
	}
}
