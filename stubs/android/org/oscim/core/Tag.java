// Stand-in for the VTM library's Tag: one key/value pair of a map element.
package org.oscim.core;

public class Tag {

	public final String key;
	public final String value;

	public Tag(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
