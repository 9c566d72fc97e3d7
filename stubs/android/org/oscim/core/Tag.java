// Stand-in for the VTM library's Tag: one key/value pair of a map element (not kept, see TagSet).
package org.oscim.core;

public class Tag {

	public Tag(String key, String value) {
	}
}
