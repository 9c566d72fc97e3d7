// Stand-in for the VTM library's TagSet: the tags of a map element.
package org.oscim.core;

public class TagSet {

	public Tag[] tags = new Tag[0];

	public void a() {
		tags = new Tag[0];
	}

	public void a(Tag[] tagArray) {
		tags = tagArray.clone();
	}
}
