package cz.dratemex.laradio;

/**
 * Receives a text describing a connection failure.
 */
public interface BasicListener {
    /**
     * Metoda cekajici na zpravu o chybe.
     * @param what co se stalo, string zpravy
     */
    void onConnectionError(String what);
}
