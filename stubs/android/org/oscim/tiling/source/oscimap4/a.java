// Stand-in for the VTM library's obfuscated oscimap4 class a; the code uses only its class (as a logger name).
package org.oscim.tiling.source.oscimap4;

public class a {
}
