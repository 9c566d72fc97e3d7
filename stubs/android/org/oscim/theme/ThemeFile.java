// Stand-in for the VTM library's ThemeFile: names a render theme to load.
package org.oscim.theme;

public interface ThemeFile {
}
