package cz.dratemex.laradio;

import java.util.TreeMap;

/**
 * Receives the servers a network scan found, as a map from name to address.
 */
public interface EpsnetListener extends BasicListener {
    void onEspnetReceived(TreeMap<String, String> mServerMap);
}
