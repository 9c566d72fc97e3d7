// Stand-in for the VTM library's Event: an event type, compared by identity.
package org.oscim.event;

public class Event {
}
