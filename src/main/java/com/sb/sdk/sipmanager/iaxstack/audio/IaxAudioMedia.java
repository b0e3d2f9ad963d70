/*
 * Feeds audio frames from the SIP audio media layer into an IAX call. The public constructor fixes
 * the stream format and binds the call, and onPutFrame copies each non-empty frame and passes it
 * to that call's handleAudio.
 */
package com.sb.sdk.sipmanager.iaxstack.audio;

import com.sb.sdk.sipmanager.iaxstack.protocol.IaxCall;
import com.sb.sdk.sipmanager.sipstack.AudioCallMedia;
import com.sb.sdk.sipmanager.sipstack.sb_constants_;

/**
 * SIP-IAX 语音媒体流
 */
public class IaxAudioMedia extends AudioCallMedia
{
    
    private IaxCall call;
    
    private IaxAudioMedia(long clockRate, long channelCount, long samplesPerFrame, int bitsPerSample)
    {
        super(clockRate, channelCount, samplesPerFrame, bitsPerSample);
    }
    
    public IaxAudioMedia(IaxCall mediaInfo)
    {
        // The format is fixed at 8000 Hz, one channel and 16 samples per frame; only the bit depth
        // comes from the call, so mediaInfo must not be null.
        this(8000L,
            1L,
            16L,
            mediaInfo.getBitsPerSample().charValue());
        
        call = mediaInfo;
    }
    
    public void setCall(IaxCall cal)
    {
        call = cal;
    }
    
    /*
     * (non-Javadoc)
     * @see com.sb.sdk.sipmanager.sipstack.AudioCallMedia#onPutFrame(byte[], int)
     */
    @Override
    public int onPutFrame(byte[] data, int bufferSize)
    {
        if (data != null && data.length > 0)
        {
            
            // The call gets its own copy, so later changes to data do not reach it.
            byte[] buffer = new byte[data.length];
            
            System.arraycopy(data, 0, buffer, 0, data.length);
            
            if (call != null)
            {
                
                call.handleAudio(buffer);
            }
            
        }
        
        // Success is returned even for a null or empty frame or when no call is set; in those
        // cases the frame is simply dropped.
        return sb_constants_.SB_SUCCESS.swigValue();
    }
    
}
