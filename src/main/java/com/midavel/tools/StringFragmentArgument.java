/*
 * Stores and reads a String under the argument's name in a Fragment's arguments Bundle, through
 * the base class's get, set and remove.
 */
package com.midavel.tools;

import android.os.Bundle;

public class StringFragmentArgument extends FragmentArgument<String> {

  public StringFragmentArgument(String name) {
    super(name);
  }

  @Override
  public String getImpl(Bundle bundle) {
    return bundle.getString(name);
  }

  @Override
  protected void setImpl(Bundle bundle, String value) {
    bundle.putString(name, value);
  }

}
