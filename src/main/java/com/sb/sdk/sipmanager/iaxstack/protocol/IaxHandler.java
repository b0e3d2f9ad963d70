package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.util.common.ByteUnpacker;
import java.net.InetSocketAddress;

/**
 * Sends the frames of the call engines and prepares the threads that tell a listener about them.
 */
public abstract class IaxHandler
{

    protected static char HEX_DIGITS[] = new char[] {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'A',
        'B',
        'C',
        'D',
        'E',
        'F'
    };

    public abstract void sendFrame(CallEngine call, InetSocketAddress address, ByteUnpacker buffer);

    public abstract FriendListener prepareListenerThread(FriendListener friendListener);

    public abstract void onRegistrationEnded(InetSocketAddress destination, int accountId);

    /** Returns a printable hex string for a byte array. */
    public static String toHexString(byte[] buff, Character separator)
    {
        // Output is two uppercase digits per byte; a null array throws NullPointerException.
        StringBuffer buf = new StringBuffer(32);

        int n;

        for (int ii = 0; ii < buff.length; ii++)
        {
            // Maps the signed byte to 0..255, e.g. -1 becomes 127 + 128 = 255, printed "FF".
            n = ((int) buff[ii] & 0x7f) + ((int) buff[ii] < 0 ? 128 : 0);
            buf.append(HEX_DIGITS[n >> 4]);
            buf.append(HEX_DIGITS[n & 0xf]);
            // The separator follows every byte, the last one too.
            if (separator != null)
            {
                buf.append(separator);
            }

        }

        return buf.toString();
    }
}
