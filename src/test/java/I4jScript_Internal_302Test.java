/*
 * Runs the upgrade check script through the Installer stub against fake installations built in a
 * temporary folder. Each fake installation has an init properties file and a jar carrying
 * default.properties. The upgrade helper sets the confirmation and target variables, captures
 * standard error during the run, and then checks both the returned verdict and the message shown
 * for each refusal key. The comparator's ordering is tested directly, without the script.
 */
import static org.junit.Assert.*;

import com.atlassian.inception.VersionStringComparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class I4jScript_Internal_302Test {

  /**
   * This is a non-blank home line. Prefixing it with '#' turns it into a properties comment, so
   * the home then counts as undefined.
   */
  private static final String HOME = "confluence.home=/data";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects what the script prints to standard error. It is reset before each run, so checks only
   * see output from the latest run.
   */
  private final ByteArrayOutputStream shown = new ByteArrayOutputStream();

  /** An installation with the given init file and bundled version properties. */
  private File installation(String init, String versionProperties) throws Exception {
    // A fresh folder on each call lets one test build several independent installations.
    File webInf = new File(tmp.newFolder(), "confluence/WEB-INF");
    new File(webInf, "lib").mkdirs();
    new File(webInf, "classes").mkdirs();
    Files.write(new File(webInf, "classes/confluence-init.properties").toPath(), init.getBytes());
    // The jar is a plain zip holding one entry and no manifest; JarFile still opens it, and the
    // entry path is the one versionProperties looks up.
    try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(webInf, "lib/a.jar")))) {
      jar.putNextEntry(new ZipEntry("com/atlassian/confluence/default.properties"));
      jar.write(versionProperties.getBytes());
    }
    // Walks two levels up from WEB-INF to the root that ConfluenceUpgradeHelper expects.
    return webInf.getParentFile().getParentFile();
  }

  /** Runs a confirmed upgrade over dir: accepted when key is null, else refused with key's message. */
  private Installer upgrade(boolean console, File dir, String key) throws Exception {
    Installer ctx = new Installer(console);
    // The tests show that "TRUE" runs the checks, while "yes" in freshInstallChecksNothing leaves
    // sys.confirmedUpdateInstallation false.
    ctx.setVariable("sys.confirmedUpdateInstallationString", "TRUE");
    ctx.setVariable("existingInstallationDir", dir.getPath());
    ctx.setVariable("sys.version", "5.0");
    // The value "50" reappears, formatted into the error.cannot.upgrade.docs message checked in
    // consoleEndsInstallerAfterRefusal.
    ctx.setVariable("docs.version", "50");
    shown.reset();
    PrintStream err = System.err;
    System.setErr(new PrintStream(shown, true));
    boolean result = ctx.run();
    System.setErr(err);
    // The key doubles as the failure message. The run must succeed exactly when no refusal key is
    // expected.
    assertEquals(key, key == null, result);
    // Compares against the resolved message text from messages.properties, not against the key
    // itself.
    assertTrue(key == null || shown.toString().contains(ctx.getMessage(key)));
    return ctx;
  }

  @Test
  public void freshInstallChecksNothing() throws Exception {
    Installer ctx = new Installer(false);
    ctx.setVariable("sys.confirmedUpdateInstallationString", "yes");
    assertTrue(ctx.run());
    assertEquals(false, ctx.getVariable("sys.confirmedUpdateInstallation"));
    assertNull(ctx.installationDirectory);
  }

  @Test
  public void upgradeAccepted() throws Exception {
    File dir = installation(HOME, "version.number=4.2.1");
    Installer ctx = upgrade(false, dir, null);
    assertEquals(dir, ctx.installationDirectory);
    assertEquals(true, ctx.getVariable("isPostConf40"));
    assertFalse(new File(dir, "testsufficientconfuserpermission.txt").exists());
  }

  @Test
  public void newerInstallationNeedsKnownBuildNotAboveBundled() throws Exception {
    // With version 5.1 above sys.version 5.0, build 8000 is accepted, while build 8001 or a
    // missing build number is refused.
    upgrade(false, installation(HOME, "version.number=5.1\nbuild.number=8000"), null);
    upgrade(false, installation(HOME, "version.number=5.1\nbuild.number=8001"), "error.cannot.downgrade");
    upgrade(false, installation(HOME, "version.number=5.1"), "error.cannot.downgrade");
  }

  @Test
  public void unsuitableTargetsRefused() throws Exception {
    upgrade(false, new File(tmp.getRoot(), "missing"), "error.directory.notfound");
    // A plain file in place of a directory is reported as a permissions problem rather than as not
    // found.
    upgrade(false, tmp.newFile(), "error.insufficient.permissions");
    upgrade(false, tmp.newFolder(), "error.invalid.installation.upgrade.dir");
    upgrade(false, installation("#" + HOME, ""), "error.unable.to.locate.home");
    upgrade(false, installation(HOME, "version.number=3.4"), "error.cannot.upgrade");
    File dir = installation(HOME, "");
    // Empty version properties give the unknown-problem refusal, yet the installation directory
    // has already been set.
    assertEquals(dir, upgrade(false, dir, "error.unknown.upgrade.problem").installationDirectory);
  }

  @Test
  public void consoleEndsInstallerAfterRefusal() throws Exception {
    Installer ctx = upgrade(true, installation(HOME, "version.number=3.4"), "error.cannot.upgrade");
    // In console mode a refusal also records exit code 0 through finish and prints the docs
    // message.
    assertEquals((Integer) 0, ctx.exitCode);
    assertTrue(shown.toString().contains(ctx.getMessage("error.cannot.upgrade.docs", new Object[] {"50"})));
    assertEquals((Integer) 0, upgrade(true, tmp.newFile(), "error.insufficient.permissions").exitCode);
  }

  @Test
  public void versionsOrderPartByPart() {
    String[] ascending = {"3.4", "3.5.1", "3.10", "4.0-beta", "4.0-SNAPSHOT", "4.0", "10"};
    VersionStringComparator comparator = new VersionStringComparator();
    for (int i = 0; i + 1 < ascending.length; i++) {
      assertTrue(ascending[i], comparator.compare(ascending[i], ascending[i + 1]) < 0);
    }
    assertEquals(0, comparator.compare("4.0", "4.0.0"));
    // Text parts compare case-insensitively.
    assertEquals(0, comparator.compare("4.0-snapshot", "4.0-SNAPSHOT"));
  }
}
