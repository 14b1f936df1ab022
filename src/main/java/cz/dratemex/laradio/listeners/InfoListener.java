/*
 * Extends the connection-error callback with a map of received info, keyed by string.
 */
package cz.dratemex.laradio.listeners;

import java.util.HashMap;

public interface InfoListener extends BasicListener {
  void onInfoReceived(HashMap<String, Object[]> info);
}
