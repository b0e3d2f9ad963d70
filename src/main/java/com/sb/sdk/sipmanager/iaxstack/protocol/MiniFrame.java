package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.util.common.ByteUnpacker;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An IAX2 mini frame: F bit 0 and the source call number, the low 16 bits of the timestamp, then
 * audio in the call's format. Not acknowledged, not retransmitted.
 */
public class MiniFrame extends Frame {
    private byte[] received;

    public MiniFrame(IaxCall call) {
        super(call);
        frameType = TYPE_VOICE;
    }

    /**
     * A mini frame received for the call.
     */
    public MiniFrame(IaxCall call, byte[] frame) {
        this(call);
        received = frame;
    }

    @Override
    public void send(byte[] data) {
        ByteBuffer out = ByteBuffer.allocate(4 + data.length);
        out.putShort((short) (sourceCall & 0x7fff));
        out.putShort((short) getTimestamp());
        out.put(data);
        call.sendFrame(call.remoteAddress, ByteUnpacker.wrap(out.array()));
    }

    @Override
    public void handle() {
        if (received.length > 4) {
            int timestamp = ((received[2] & 0xff) << 8) | (received[3] & 0xff);
            call.onAudioFrame(Arrays.copyOfRange(received, 4, received.length), timestamp);
        }
    }
}
