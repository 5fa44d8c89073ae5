package net;

/**
 * A call that runs by itself and reports to an {@link AsyncCallback}; callbacks tell calls apart by identity.
 */
public interface AsyncCall {
}
