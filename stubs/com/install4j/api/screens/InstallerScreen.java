// Stand-in for the installer runtime.
package com.install4j.api.screens;

/**
 * Declares no methods, unlike the install4j interface.
 */
public interface InstallerScreen {
}
