// Stand-in for the VTM library's IRenderTheme: a loaded render theme.
package org.oscim.theme;

public interface IRenderTheme {
}
