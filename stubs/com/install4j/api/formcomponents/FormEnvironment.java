// Stand-in for the installer runtime.
package com.install4j.api.formcomponents;

/**
 * Declares no methods, unlike the install4j interface.
 */
public interface FormEnvironment {
}
