/*
 * Builds an HttpRequest that uses the PUT method, passing every other argument through unchanged.
 */
package unnamed;

import io.fabric.sdk.android.services.network.HttpMethod;

public final class PutRequest extends HttpRequest {
  public PutRequest(RequestContext context, String url, String name, JsonCallback callback) {
    super(context, url, name, callback, HttpMethod.PUT);
  }
}
