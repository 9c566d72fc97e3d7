// Stand-in for the VTM library's TagSet: the tags of a map element; nothing is drawn by them, so none are kept.
package org.oscim.core;

public class TagSet {

	public void a() {
	}

	public void a(Tag[] tagArray) {
	}
}
