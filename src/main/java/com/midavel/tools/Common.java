/*
 * Gives an object's runtime class name, or null for a null object.
 */
package com.midavel.tools;

@SuppressWarnings("unused")
public class Common {

  public static String className(Object object) {
    return (object != null) ? object.getClass().getName() : null;
  }

}
