package com.quick.easyswipe.mutex.crypto;

/**
 * Decoding of the encrypted mutex list. The list is empty (MutexList), so nothing is ever decoded here.
 */
public class Decoder {
    public static byte[] decode(String content) {
        throw new UnsupportedOperationException("the mutex list is not decoded");
    }
}
