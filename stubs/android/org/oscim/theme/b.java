// Stand-in for the VTM library's built-in theme list (obfuscated name b), with the theme the map uses.
package org.oscim.theme;

public enum b implements ThemeFile {
	DEFAULT1
}
