package cz.dratemex.laradio;

import java.io.UnsupportedEncodingException;

import cz.dratemex.laradio.service.TestPacket;

/**
 * Conversions for the LARA's binary replies, which Volley hands over as text.
 */
public class Util {

    /**
     * Each character's low byte as two hex digits.
     */
    public static String returnDataInHex(String data) {
        byte[] bytes = new byte[data.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) data.charAt(i);
        }
        return BaseListFragment.convertToHex(bytes);
    }

    public static byte[] returnByteArrayFromHex(String hex) {
        return TestPacket.hexStringToByteArray(hex);
    }

    /**
     * The text up to the first zero byte, read as ISO-8859-2 like the device names.
     */
    public static String returnDataInString(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        try {
            return new String(data, 0, end, "iso-8859-2");
        } catch (UnsupportedEncodingException e) {
            return "ERROR";
        }
    }
}
