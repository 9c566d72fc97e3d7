// Stand-in for the VTM library's EventListener marker interface.
package org.oscim.event;

public interface EventListener {
}
