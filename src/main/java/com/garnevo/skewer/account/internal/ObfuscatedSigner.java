/*
 * A TokenSigner whose stored key bytes go through restore every time getSecret is read, so the
 * bytes held in secret are not the ones returned.
 */
package com.garnevo.skewer.account.internal;

import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.token.TokenSigner;

public class ObfuscatedSigner extends TokenSigner {
    public ObfuscatedSigner(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getSecret() {
        return restore(secret);
    }

    /**
     * Each of the first 32 bytes is XORed with its own fixed mask and every later byte is copied
     * unchanged, so applying it twice gives back the input. A 40-byte key gets 32 masked bytes and
     * 8 copied. A 10-byte key has all 10 masked, then index 10 is out of range and the full-length
     * array is returned. An empty array returns empty; a null one throws, since the catch covers
     * only indexing.
     */
    @VisibleForTesting
    static byte[] restore(byte[] bytes) {
        byte[] rbytes = new byte[bytes.length];

        try {
            // The cast keeps only the low eight bits of the XOR, so a sign-extended input byte
            // still yields the right value.
            rbytes[0]  = (byte)((0x70 ^ bytes[0])  & 0xff);
            rbytes[1]  = (byte)((0x8f ^ bytes[1])  & 0xff);
            rbytes[2]  = (byte)((0x32 ^ bytes[2])  & 0xff);
            rbytes[3]  = (byte)((0x78 ^ bytes[3])  & 0xff);
            rbytes[4]  = (byte)((0x52 ^ bytes[4])  & 0xff);
            rbytes[5]  = (byte)((0x01 ^ bytes[5])  & 0xff);
            rbytes[6]  = (byte)((0xfb ^ bytes[6])  & 0xff);
            rbytes[7]  = (byte)((0x1f ^ bytes[7])  & 0xff);
            rbytes[8]  = (byte)((0x60 ^ bytes[8])  & 0xff);
            rbytes[9]  = (byte)((0x73 ^ bytes[9])  & 0xff);
            rbytes[10] = (byte)((0x0d ^ bytes[10]) & 0xff);
            rbytes[11] = (byte)((0xdc ^ bytes[11]) & 0xff);
            rbytes[12] = (byte)((0x1e ^ bytes[12]) & 0xff);
            rbytes[13] = (byte)((0xb9 ^ bytes[13]) & 0xff);
            rbytes[14] = (byte)((0xc6 ^ bytes[14]) & 0xff);
            rbytes[15] = (byte)((0xda ^ bytes[15]) & 0xff);
            rbytes[16] = (byte)((0x23 ^ bytes[16]) & 0xff);
            rbytes[17] = (byte)((0x7d ^ bytes[17]) & 0xff);
            rbytes[18] = (byte)((0x66 ^ bytes[18]) & 0xff);
            rbytes[19] = (byte)((0xb1 ^ bytes[19]) & 0xff);
            rbytes[20] = (byte)((0xfc ^ bytes[20]) & 0xff);
            rbytes[21] = (byte)((0xc4 ^ bytes[21]) & 0xff);
            rbytes[22] = (byte)((0x87 ^ bytes[22]) & 0xff);
            rbytes[23] = (byte)((0x9c ^ bytes[23]) & 0xff);
            rbytes[24] = (byte)((0x67 ^ bytes[24]) & 0xff);
            rbytes[25] = (byte)((0xdc ^ bytes[25]) & 0xff);
            rbytes[26] = (byte)((0x5e ^ bytes[26]) & 0xff);
            rbytes[27] = (byte)((0xbc ^ bytes[27]) & 0xff);
            rbytes[28] = (byte)((0x78 ^ bytes[28]) & 0xff);
            rbytes[29] = (byte)((0x4e ^ bytes[29]) & 0xff);
            rbytes[30] = (byte)((0xa2 ^ bytes[30]) & 0xff);
            rbytes[31] = (byte)((0x05 ^ bytes[31]) & 0xff);
            System.arraycopy(bytes, 32, rbytes, 32, rbytes.length - 32);
        } catch (ArrayIndexOutOfBoundsException e) {
            // input shorter than the mask: return what was restored so far
        }

        return rbytes;
    }
}
