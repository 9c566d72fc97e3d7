// Stand-in for the VTM library's EventDispatcher: bind/unbind (a(L)) listeners, fire a(Event, T), tell each via a(L, Event, T).
package org.oscim.event;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EventDispatcher<L extends EventListener, T> {

	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();

	public void bind(L listener) {
		listeners.addIfAbsent(listener);
	}

	public void unbind(L listener) {
		listeners.remove(listener);
	}

	public void a(L listener) {
		bind(listener);
	}

	public void a(Event event, T data) {
		for (L listener : listeners) {
			a(listener, event, data);
		}
	}

	public abstract void a(L listener, Event event, T data);
}
