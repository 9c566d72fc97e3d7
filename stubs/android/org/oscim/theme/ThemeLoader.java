// Stand-in for the VTM library's ThemeLoader: returns the theme for a ThemeFile (without style rules, as nothing is drawn).
package org.oscim.theme;

public final class ThemeLoader {

	public static IRenderTheme load(ThemeFile file) {
		return new IRenderTheme() {
		};
	}
}
