// Stand-in for the installer's host: creates the context, runs the script, prints the outcome.
import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Installer implements InstallerContext {

  public final Map<String, Object> variables = new TreeMap<>();
  public File installationDirectory;
  public Integer exitCode;
  private final boolean console;
  private final Properties messages = new Properties();

  public Installer(boolean console) throws Exception {
    this.console = console;
    messages.load(Installer.class.getResourceAsStream("/messages.properties"));
  }

  public Object getVariable(String name) {
    return variables.get(name);
  }

  public void setVariable(String name, Object value) {
    variables.put(name, value);
  }

  /**
   * Reads the same map as getVariable, whereas install4j keeps compiler variables separate and
   * fixed when the installer is built.
   */
  public Object getCompilerVariable(String name) {
    return variables.get(name);
  }

  public String getMessage(String key) {
    return messages.getProperty(key);
  }

  public String getMessage(String key, Object[] args) {
    return MessageFormat.format(getMessage(key), args);
  }

  public boolean isConsole() {
    return console;
  }

  public void finish(int exitCode) {
    this.exitCode = exitCode;
  }

  public void setInstallationDirectory(File dir) {
    installationDirectory = dir;
  }

  public boolean run() throws Exception {
    return (Boolean) new I4jScript_Internal_302().evaluate(new Object[] {this, null, null});
  }

  public static void main(String[] args) throws Exception {
    Installer ctx = new Installer(Arrays.asList(args).contains("-console"));
    for (String arg : args) {
      if (arg.indexOf('=') > 0) {
        ctx.setVariable(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
      }
    }
    System.out.println("result: " + ctx.run() + "\ninstallation directory: " + ctx.installationDirectory
        + "\nvariables: " + ctx.variables + (ctx.exitCode == null ? "" : "\nexit code: " + ctx.exitCode));
  }
}
