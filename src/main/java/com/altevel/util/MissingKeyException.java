package com.altevel.util;

/**
 * Thrown when a message lacks a key it must carry; the message names that key.
 */
public class MissingKeyException extends Exception
{
    public MissingKeyException(String key)
    {
        super("Missing key : " + key);
    }
}
