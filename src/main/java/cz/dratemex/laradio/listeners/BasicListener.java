/*
 * Callback contract for reporting a connection failure as text.
 */
package cz.dratemex.laradio.listeners;

public interface BasicListener {
  void onConnectionError(String error);
}
