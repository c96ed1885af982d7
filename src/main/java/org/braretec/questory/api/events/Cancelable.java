package org.braretec.questory.api.events;

/**
 * Basic cancelable contract for events.
 */
public interface Cancelable {
    /**
     * Marks the event as canceled; there is no way to undo it, so once set it stays set for every
     * later listener.
     */
    void cancel();
    boolean isCanceled();
}
