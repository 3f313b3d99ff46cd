/*
 * Measures elapsed time with System.nanoTime using two stopwatches. The period timer restarts on
 * each period log, and the cumulative timer restarts on start() or on each cumulative log. While
 * logging is enabled, each duration is appended to an in-memory buffer as a millisecond line.
 * dumpLog() writes the whole buffer to Android's debug log as one entry, then clears it. The
 * constructors call start(), so both timers run from the moment of creation.
 */
package com.midavel.tools;

import android.util.Log;

@SuppressWarnings("unused")
// a stopwatch analog
public class BeggarsProfiler {

  private String logTag;
  private long periodStart;
  /**
   * Start of the cumulative timer; start() sets it to the same instant as periodStart.
   */
  private long cumulativePeriodStart;

  private StringBuffer log;
  /**
   * When false, log() appends nothing, and dumpLog() prints nothing but still clears the buffer.
   */
  private boolean loggingEnabled = true;

  //--------------------------------------------------------------------------------------------

  public BeggarsProfiler() {
    init("BeggarsProfiler");
  }

  public BeggarsProfiler(String logTag) {
    init(logTag);
  }

  //--------------------------------------------------------------------------------------------

  public void start() {
    startPeriod();
    cumulativePeriodStart = periodStart;
  }

  public void startPeriod() {
    periodStart = System.nanoTime();
  }

  public long getPeriod() {
    return System.nanoTime() - periodStart;
  }

  /**
   * Restarts only the period timer, so consecutive calls measure back-to-back intervals.
   */
  public long getPeriodAndStart() {
    long period = getPeriod();
    startPeriod();

    return period;
  }

  public long getCumulativePeriod() {
    return System.nanoTime() - cumulativePeriodStart;
  }

  public long getCumulativePeriodAndStart() {
    long cumulativePeriod = getCumulativePeriod();
    // start() resets both timers, so the next period measurement also begins here.
    start();

    return cumulativePeriod;
  }

  public long period() {
    return System.nanoTime() - periodStart;
  }

  public void logPeriod() {
    logPeriod("");
  }

  public void logPeriod(String message) {
    log(getPeriodAndStart(), message);
  }

  public void logCumulativePeriod() {
    logCumulativePeriod("");
  }

  public void logCumulativePeriod(String message) {
    log(getCumulativePeriodAndStart(), message);
  }

  public void dumpLog() {
    if (loggingEnabled) {
      Log.d(logTag, "BeggarsProfiler:" + log.toString());
    }
    log.delete(0, log.length());
  }

  //--------------------------------------------------------------------------------------------

  public String getLogTag() {
    return logTag;
  }

  public void setLogTag(String logTag) {
    this.logTag = logTag;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public void setLoggingEnabled(boolean loggingEnabled) {
    this.loggingEnabled = loggingEnabled;
  }

  public void enableLogging() {
    setLoggingEnabled(true);
  }

  public void disableLogging() {
    setLoggingEnabled(false);
  }

  //--------------------------------------------------------------------------------------------

  private void init(String logTag) {
    this.periodStart = 0;
    this.cumulativePeriodStart = 0;

    this.log = new StringBuffer();
    setLoggingEnabled(true);
    setLogTag(logTag);

    start();
  }

  private void log(long periodDuration, String logMessage) {
    if (loggingEnabled) {
      log
        .append("\n")
        .append(logMessage)
        .append(" ")
        .append(Float.toString((float) periodDuration / 1000000f))
        .append(" ms");
    }
  }

}
