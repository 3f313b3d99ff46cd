/*
 * Typed accessor for one named entry in a Fragment's arguments Bundle. Subclasses supply getImpl
 * and setImpl for the value type, while get and set cope with a Fragment that has no arguments
 * yet.
 */
package com.midavel.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;

abstract class FragmentArgument<T> {

  protected final String name;

  public FragmentArgument(String name) {
    this.name = name;
  }

  public final T get(Fragment fragment) {
    Bundle arguments = fragment.getArguments();
    // An empty Bundle stands in for missing arguments, so getImpl never receives null.
    return getImpl(arguments != null ? arguments : new Bundle());
  }

  public final void set(Fragment fragment, T value) {
    if (fragment.getArguments() == null) {
      fragment.setArguments(new Bundle());
    }

    setImpl(fragment.getArguments(), value);
  }

  public final void remove(Fragment fragment) {
    fragment.getArguments().remove(name);
  }

  protected abstract T getImpl(Bundle bundle);

  protected abstract void setImpl(Bundle bundle, T value);

}
