/*
 * It is called once for each HTTP reply that arrives, whatever its status.
 */
package callback;

import net.Response;

/**
 * Hears the reply to a legacy server request.
 */
public interface ResponseCallback {

    void onResponse(Response response);
}
