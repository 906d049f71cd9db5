// Stand-in for the installer runtime.
package com.install4j.api;

public class Util {

  /**
   * Only prints to standard error; install4j shows an error dialog.
   */
  public static void showErrorMessage(String message) {
    System.err.println(message);
  }

  public static void log(Throwable t) {
    t.printStackTrace();
  }
}
