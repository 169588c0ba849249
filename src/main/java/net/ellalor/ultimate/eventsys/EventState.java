/*
 * Lifecycle states a GameEvent passes through in start and stop.
 */
package net.ellalor.ultimate.eventsys;

public enum EventState {
    INIT, STARTING, ACTIVE, ENDING, FINISHED
}
