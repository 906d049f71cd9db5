// Stand-in for the installer runtime.
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext {

  Object getVariable(String name);
  void setVariable(String name, Object value);
  Object getCompilerVariable(String name);
  String getMessage(String key);
  String getMessage(String key, Object[] args);
  boolean isConsole();
  void finish(int exitCode);
  void setInstallationDirectory(File dir);
}
