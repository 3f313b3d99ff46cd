/*
 * Adapts TextWatcher so each of its three callbacks can be given as a separate lambda through
 * chained setters. Each callback slot starts as a no-op, so any callback left unset does nothing.
 * Instances come only from textWatcher(), because the constructor is private. Each setter replaces
 * its slot and returns the same instance.
 */
package com.midavel.android.text;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Builder pattern implementation for default TextWatcher
 */
public class FluentTextWatcher implements TextWatcher {
	public static interface OnBeforeChangeWatcher {
		void beforeTextChanged(CharSequence s, int start, int count, int after);
	}

	public static interface OnChangeWatcher {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	public static  interface OnAfterChangeWatcher {
		void afterTextChanged(Editable s);
	}

	/**
	 * No-op defaults let the TextWatcher methods forward their calls without null checks.
	 */
	private OnBeforeChangeWatcher onBeforeChange = (CharSequence s, int start, int count, int after) -> {};
	private OnChangeWatcher onChange             = (CharSequence s, int start, int before, int count) -> {};
	private OnAfterChangeWatcher onAfterChange   = (Editable s) -> {};


	/**
	 * Illustrates the chaining, in which all three handlers land on one watcher instance.
	 */
	private static void example() {
		textWatcher()
				.onBeforeChange((s, start, count, after) -> {})
				.onChange((s, start, before, count)      -> {})
				.onAfterChange(s -> {});
	}

	public static FluentTextWatcher textWatcher() {
		return new FluentTextWatcher();
	}

	public FluentTextWatcher onBeforeChange(@NonNull final OnBeforeChangeWatcher handler) {
		// Each slot holds one handler, so a later call replaces an earlier one rather than adding
		// to it.
		this.onBeforeChange = handler;
		return this;
	}

	public FluentTextWatcher onChange(@NonNull final OnChangeWatcher handler) {
		this.onChange = handler;
		return this;
	}


	public FluentTextWatcher onAfterChange(@NonNull final OnAfterChangeWatcher handler) {
		this.onAfterChange = handler;
		return this;
	}

	private FluentTextWatcher() {
	}

	/**
	 * Forwards the arguments unchanged to whichever handler is currently set.
	 */
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { this.onBeforeChange.beforeTextChanged(s, start, count, after); }
	@Override public void onTextChanged(CharSequence s, int start, int before, int count)    { this.onChange.onTextChanged(s, start, before, count); }
	@Override public void afterTextChanged(Editable s)                                       { this.onAfterChange.afterTextChanged(s); }
}
