package cz.dratemex.laradio.dialog;

/**
 * The LARA address dialog; its screens take the station names it passes on.
 */
public class LaraAddressPreference {

    public interface DataPassListener {
        void passData(String[] data);
    }
}
