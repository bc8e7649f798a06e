/*
 * Declares a single method that maps an ApiRequest to a JSONObject.
 */
package unnamed;

import org.json.JSONObject;

public interface ResponseParser {
  JSONObject parse(ApiRequest request);
}
