/*
 * A fixed set of device type constants; inserting or reordering entries shifts ordinal() and the
 * order that values() returns.
 */
package cz.dratemex.laradio;

/**
 * Enum predstavujici jednotlive zarizeni.
 */
public enum DeviceType {

    shutters, zone, heatControl, climms, meter, scenes, lamps, lights, watering,
    airing, conditioning, heating, dehumidify, gate, on_off, garage, thermalsMeteo,
    thermals, miele, menu, camera, cameras, energy, sip, allOn, eLanIR

}
