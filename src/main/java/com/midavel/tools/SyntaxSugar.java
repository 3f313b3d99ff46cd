/*
 * Small helper checking that every one of a varargs list of references is non-null.
 */
package com.midavel.tools;

@SuppressWarnings("unused")
public class SyntaxSugar {
  
  /**
   * True only if every argument is non-null. It is also true when no arguments are given.
   */
  public static boolean notNull(Object... objects) {
    for (Object object: objects) {
      if (object == null) {
        return false;
      }
    }

    return true;
  }  
  
}
