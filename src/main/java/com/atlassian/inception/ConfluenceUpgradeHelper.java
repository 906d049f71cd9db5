/*
 * Locates the init properties file and the lib folder under an installation root. It answers three
 * questions about that installation: whether the init file exists, whether it sets a non-blank
 * confluence.home, and which version and build number are bundled. The version and build number
 * come from the first jar in lib that contains com/atlassian/confluence/default.properties. Every
 * call rereads the files, and nothing is cached between calls.
 */
package com.atlassian.inception;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Reads an existing installation: its init file, and the version and build number bundled in
 * one of its jars.
 */
public class ConfluenceUpgradeHelper {

  private final File initFile;
  private final File libDir;

  public ConfluenceUpgradeHelper(String installationDir) {
    initFile = new File(installationDir, "confluence/WEB-INF/classes/confluence-init.properties");
    libDir = new File(installationDir, "confluence/WEB-INF/lib");
  }

  public boolean isPotentialInstallationDir() {
    return initFile.isFile();
  }

  public boolean isHomeDirDefined() throws IOException {
    Properties init = new Properties();
    try (InputStream in = new FileInputStream(initFile)) {
      init.load(in);
    }
    // A missing key defaults to an empty string, so an absent or whitespace-only home gives false
    // instead of failing on null.
    return init.getProperty("confluence.home", "").trim().length() > 0;
  }

  public String getExistingInstallationVersion() throws IOException {
    return versionProperties().getProperty("version.number");
  }

  public String getExistingInstallationBuildNumber() throws IOException {
    return versionProperties().getProperty("build.number");
  }

  private Properties versionProperties() throws IOException {
    Properties props = new Properties();
    // Jars are tried in listFiles order, which the platform leaves unspecified, and the loop stops
    // at the first jar holding the entry. If no jar holds it, the Properties stay empty and both
    // getters return null.
    for (File jar : libDir.listFiles((dir, name) -> name.endsWith(".jar"))) {
      try (JarFile jarFile = new JarFile(jar)) {
        ZipEntry entry = jarFile.getEntry("com/atlassian/confluence/default.properties");
        if (entry != null) {
          props.load(jarFile.getInputStream(entry));
          break;
        }
      }
    }
    return props;
  }
}
