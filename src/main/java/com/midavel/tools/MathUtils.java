/*
 * Clamps int and float values to a range, and rounds doubles to a given number of decimal places.
 */
package com.midavel.tools;

public class MathUtils {

  public static int constrain(int value, int lowerBound, int higherBound) {
    return Math.max(lowerBound, Math.min(higherBound, value));
  }

  public static float constrain(float value, float lowerBound, float higherBound) {
    return Math.max(lowerBound, Math.min(higherBound, value));
  }

  public static double round(double value, int places) {
    if (places < 0) {
      throw new IllegalArgumentException();
    }

    // For example, round(3.14159, 2) uses factor 100; 314.159 rounds to 314, which gives 3.14.
    long factor = (long) Math.pow(10, places);
    value *= factor;
    return (double) Math.round(value) / factor;
  }

}
