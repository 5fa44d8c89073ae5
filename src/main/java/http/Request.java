package http;

/**
 * A request that runs by itself and reports to a {@link RequestListener}; listeners tell requests apart by identity.
 */
public interface Request {
}
