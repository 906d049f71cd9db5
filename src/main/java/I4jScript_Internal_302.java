import com.atlassian.inception.ConfluenceUpgradeHelper;
import com.atlassian.inception.VersionStringComparator;
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

/**
 * <p>This script first checks whether the user has specified that this is an upgrade operation
 * (<code>sys.confirmedUpdateInstallation</code>). If not, the script returns success. If an
 * upgrade installation is confirmed, the script checks if the existing installation directory
 * exists, is writable and is a valid Confluence installation. If these checks succeed, the script checks
 * if a Confluence home directory is defined.
 * </p>
 * <p>Furthermore, the script checks that the version string of the existing installation is
 * less than or equal to the version string of the installer (otherwise the build number of the
 * existing installation must not exceed the bundled build number) and that the version string of the
 * existing installation does not indicate a version lower than 3.5.
 * </p>
 * <p>The installation directory is set to the existing installation directory.</p>
 */
public class I4jScript_Internal_302 extends com.install4j.runtime.installer.helper.Script {

  private static final long serialVersionUID = 1L;

  protected java.lang.Object evaluate(java.lang.Object[] args) throws java.lang.Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallerScreen) args[1], (FormEnvironment) args[2]));
  }

  private boolean eval(InstallerContext ctx, InstallerScreen screen, FormEnvironment fenv) throws Exception {
    try {
      // Only a case-insensitive "true" counts as an upgrade; a missing or null variable means a
      // fresh install.
      boolean update = new Boolean((String)ctx.getVariable("sys.confirmedUpdateInstallationString")).booleanValue();
      ctx.setVariable("sys.confirmedUpdateInstallation", update);
      if (update) {
        String existing = (String)ctx.getVariable("existingInstallationDir");
        if (!new File(existing).exists()) {
          Util.showErrorMessage(ctx.getMessage("error.directory.notfound"));
          // In console mode the installer is ended after the message. Otherwise false is returned.
          if (ctx.isConsole()) {
            ctx.finish(0);
          }
          return false;
        }
        boolean canWrite;
        // Only an exception marks the directory unwritable; if the probe file already exists,
        // createNewFile returns false and the check still passes.
        try {
          new File(existing + "/testsufficientconfuserpermission.txt").createNewFile();
          canWrite = true;
        } catch (Exception ex) {
          canWrite = false;
        }
        if (!canWrite) {
          Util.showErrorMessage(ctx.getMessage("error.insufficient.permissions"));
          if (ctx.isConsole()) {
            ctx.finish(0);
          }
          return false;
        }
        new File(existing + "/testsufficientconfuserpermission.txt").delete();

        // This is set before the Confluence checks and stays set even if they fail below.
        ctx.setInstallationDirectory(new File(existing));
        
        ConfluenceUpgradeHelper helper = new ConfluenceUpgradeHelper(existing);
        if (helper.isPotentialInstallationDir()) {
          if (!helper.isHomeDirDefined()) {
            Util.showErrorMessage(ctx.getMessage("error.unable.to.locate.home"));
            if (ctx.isConsole()) {
              ctx.finish(0);
            }
            return false;
          }
          VersionStringComparator versionStringComparator = new VersionStringComparator();
          String version = helper.getExistingInstallationVersion();
          int versionCompare = versionStringComparator.compare(version, (String)ctx.getVariable("sys.version"));
          // This flag is set whenever a version is read, before the downgrade and 3.5 checks
          // decide the outcome.
          ctx.setVariable("isPostConf40", versionStringComparator.compare(version, "4.0-SNAPSHOT") >= 0);
          String buildNumber = helper.getExistingInstallationBuildNumber();
          String builtinBuildNumber = null;
          // Any failure reading the bundled properties leaves builtinBuildNumber null, so a newer
          // existing version is then always refused below.
          try {
            java.io.InputStream inStream = null;
            try {
              inStream = helper.getClass().getResourceAsStream("/com/atlassian/confluence/default.properties");
              if (inStream != null) {
                java.util.Properties props = new java.util.Properties();
                props.load(inStream);
                builtinBuildNumber = props.getProperty("build.number");
              }
            } finally {
              if (inStream != null) {
                inStream.close();
              }
            }
          } catch (Throwable t) {
          }
          // A positive result means the existing version is newer than the installer. That passes
          // only when both build numbers are known and the existing one is not above the bundled
          // one.
          if (versionCompare > 0) {
            if ((builtinBuildNumber != null) && (buildNumber != null) && (versionStringComparator.compare(buildNumber, builtinBuildNumber) <= 0)) {
              return true;
            } else {
              Util.showErrorMessage(ctx.getMessage("error.cannot.downgrade"));
              if (ctx.isConsole()) {
                ctx.finish(0);
              }
              return false;
            }
          } else {
            // The 3.5 floor is checked only when the existing version is not newer than the
            // installer.
            if (versionStringComparator.compare(version, "3.5") < 0) {
              Util.showErrorMessage(ctx.getMessage("error.cannot.upgrade"));
              if (ctx.isConsole()) {
                Util.showErrorMessage(ctx.getMessage("error.cannot.upgrade.docs", new Object[] {ctx.getCompilerVariable("docs.version")}));
                ctx.finish(0);
              }
              return false;
            } else {
              return true;
            }
          }
        } else {
          Util.showErrorMessage(ctx.getMessage("error.invalid.installation.upgrade.dir"));
          if (ctx.isConsole()) {
            ctx.finish(0);
          }
          return false;
        }
      } else {
        return true;
      }
    } catch (Exception ex) {
      Util.log(ex);
      Util.showErrorMessage(ctx.getMessage("error.unknown.upgrade.problem"));
      if (ctx.isConsole()) {
        ctx.finish(0);
      }
      return false;
    }
  }
}
