/*
 * Converts between an InetSocketAddress and a 16-byte IPv4 socket-address layout: family, port,
 * four address bytes, then eight padding bytes. The byte-array constructor feeds toSocketAddress,
 * and the socket-address constructor feeds toByteBuffer.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.util.common.ByteUnpacker;
import com.sb.sdk.sipmanager.util.common.SdkLogger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SockAddr
{

    private InetSocketAddress address;

    private byte[] rawAddress;

    public SockAddr(byte[] address)
    {
        rawAddress = address;
        if (address == null || address.length < 16)
        {
            throw new IllegalArgumentException("address must be a valid IPv4 address!");
        }
    }

    public ByteBuffer toByteBuffer()
    {
        // Allocation zero-fills the buffer, so the last eight bytes stay zero. The buffer is
        // returned with its position at 8 and is not flipped.
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.order(ByteOrder.nativeOrder());
        // 2 is the IPv4 address family value.
        buffer.putShort((short) 2);
        // swap the port's two bytes
        int port = ((address.getPort() << 8) + (address.getPort() >> 8));
        SdkLogger.debug("PORT order: " + port);
        // For port 4569 (0x11D9), the shifts give 0x11D911 and the short cast keeps 0xD911.
        buffer.putShort((short) (port));
        buffer.put(address.getAddress().getAddress());
        return buffer;
    }

    public InetSocketAddress toSocketAddress() throws UnknownHostException
    {
        byte fa = rawAddress[0];
        byte fb = rawAddress[1];

        byte[] portB = new byte[2];

        portB[0] = rawAddress[2];
        portB[1] = rawAddress[3];

        // The mask makes the port unsigned, so ports above 32767 stay positive.
        int port = ByteUnpacker.wrap(portB).readShort() & 0xffff;
        byte[] ipb = new byte[4];

        // Bytes 4 to 7 hold the four IPv4 address bytes in order.
        ipb[0] = rawAddress[4];
        ipb[1] = rawAddress[5];
        ipb[2] = rawAddress[6];
        ipb[3] = rawAddress[7];

        InetAddress ip = InetAddress.getByAddress(ipb);

        byte d0 = rawAddress[8];
        byte d1 = rawAddress[9];
        byte d2 = rawAddress[10];
        byte d3 = rawAddress[11];
        byte d4 = rawAddress[12];
        byte d5 = rawAddress[13];
        byte d6 = rawAddress[14];
        byte d7 = rawAddress[15];

        return new InetSocketAddress(ip, port);
    }

    public SockAddr(InetSocketAddress address)
    {
        this.address = address;
        if (!(address.getAddress() instanceof Inet4Address))
        {
            throw new IllegalArgumentException("address must be a valid IPv4 address!");
        }
    }
}
