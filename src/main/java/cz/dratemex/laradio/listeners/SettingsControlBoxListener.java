/*
 * A single callback that hands an integer settings section to the implementer.
 */
package cz.dratemex.laradio.listeners;

public interface SettingsControlBoxListener {
  void setSettingsSection(int section);
}
