/*
 * Two callbacks: one passes a changed item, the other a device channel for the default preset.
 */
package cz.dratemex.laradio.listeners;

import cz.dratemex.laradio.ReducedDeviceType;

public interface OnItemChangedListener {
  void onItemChanged(Object i);
  void onDefaultPreset(ReducedDeviceType channel);
}
