// Stand-in for the VTM library's obfuscated viewport class b (between Viewport and ViewController); the code only uses it as a type.
package org.oscim.map;

public class b extends Viewport {
}
