package com.sb.sdk.sipmanager.iaxstack.audio;

/**
 * 音频异常
 */
public class AudioException extends Exception
{
    
}
