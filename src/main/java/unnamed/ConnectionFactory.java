/*
 * Creates connections: each open method builds a new BluetoothLockConnection from the address, the
 * secure flag and, where given, one timeout or separate read and write timeouts. reset does
 * nothing.
 */
package unnamed;

import java.io.IOException;

public class ConnectionFactory {
   public Connection openConnection(String address, boolean secure) throws IOException {
      return new BluetoothLockConnection(address,secure);
   }

   public Connection openConnectionWithTimeout(String address, int timeOut, boolean secure) throws IOException {
      return new BluetoothLockConnection(address,timeOut,secure);
   }
   
   public Connection openConnectionWithTimeouts(String address, int readTimeout,int writeTimeout, boolean secure) throws IOException {
	      return new BluetoothLockConnection(address,readTimeout,writeTimeout,secure);
	   }

   

   public void reset() {
   }
}
