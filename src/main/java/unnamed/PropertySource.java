/*
 * Named key/value collection offering key enumeration, value enumeration and clearing.
 */
package unnamed;

import java.util.Enumeration;

public interface PropertySource {
   void clear();

   Enumeration values();

   Enumeration keys();

   String getName();
}
