/*
 * Supplies the signing key to the inherited TokenSigner logic in restored form: the constructor
 * hands the stored bytes to the superclass, and each call to getSecret runs them through restore
 * before they are used. restore XORs each of the first 32 bytes with a fixed byte chosen by its
 * position and copies any later bytes unchanged.
 */
package com.garnevo.account.shared;

import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.token.TokenSigner;

public class ObfuscatedSigner extends TokenSigner {

    public ObfuscatedSigner(byte[] secret) {
        super(secret);
    }

    @Override
    protected byte[] getSecret() {
        // Restores the key on every call and returns a fresh array; the inherited secret field
        // itself is never changed here.
        return restore(secret);
    }

    @VisibleForTesting
    static byte[] restore(byte[] obfuscated) {
        // The output has the same length as the input; positions 0 to 31 are filled by the XOR
        // steps below.
        byte[] bytes = new byte[obfuscated.length];
        try {
            // Since XOR is its own inverse, applying restore twice to an array of at least 32
            // bytes gives back the original bytes; the & 0xFF and byte cast keep only the low 8
            // bits of the int result.
            bytes[0] = (byte) ((obfuscated[0] ^ 0x70) & 0xFF);
            bytes[1] = (byte) ((obfuscated[1] ^ 0x8f) & 0xFF);
            bytes[2] = (byte) ((obfuscated[2] ^ 0x32) & 0xFF);
            bytes[3] = (byte) ((obfuscated[3] ^ 0x78) & 0xFF);
            bytes[4] = (byte) ((obfuscated[4] ^ 0x52) & 0xFF);
            bytes[5] = (byte) ((obfuscated[5] ^ 0x01) & 0xFF);
            bytes[6] = (byte) ((obfuscated[6] ^ 0xFB) & 0xFF);
            bytes[7] = (byte) ((obfuscated[7] ^ 0x1F) & 0xFF);
            bytes[8] = (byte) ((obfuscated[8] ^ 0x60) & 0xFF);
            bytes[9] = (byte) ((obfuscated[9] ^ 0x73) & 0xFF);
            bytes[0xa] = (byte) ((obfuscated[0xa] ^ 0x0d) & 0xFF);
            bytes[0xb] = (byte) ((obfuscated[0xb] ^ 0xdc) & 0xFF);
            bytes[0xc] = (byte) ((obfuscated[0xc] ^ 0x1e) & 0xFF);
            bytes[0xd] = (byte) ((obfuscated[0xd] ^ 0xB9) & 0xFF);
            bytes[0xe] = (byte) ((obfuscated[0xe] ^ 0xc6) & 0xFF);
            bytes[0xf] = (byte) ((obfuscated[0xf] ^ 0xda) & 0xFF);
            bytes[0x10] = (byte) ((obfuscated[0x10] ^ 0x23) & 0xFF);
            bytes[0x11] = (byte) ((obfuscated[0x11] ^ 0x7d) & 0xFF);
            bytes[0x12] = (byte) ((obfuscated[0x12] ^ 0x66) & 0xFF);
            bytes[0x13] = (byte) ((obfuscated[0x13] ^ 0xb1) & 0xFF);
            bytes[0x14] = (byte) ((obfuscated[0x14] ^ 0xfc) & 0xFF);
            bytes[0x15] = (byte) ((obfuscated[0x15] ^ 0xc4) & 0xFF);
            bytes[0x16] = (byte) ((obfuscated[0x16] ^ 0x87) & 0xFF);
            bytes[0x17] = (byte) ((obfuscated[0x17] ^ 0x9c) & 0xFF);
            bytes[0x18] = (byte) ((obfuscated[0x18] ^ 0x67) & 0xFF);
            bytes[0x19] = (byte) ((obfuscated[0x19] ^ 0xdc) & 0xFF);
            bytes[0x1a] = (byte) ((obfuscated[0x1a] ^ 0x5e) & 0xFF);
            bytes[0x1b] = (byte) ((obfuscated[0x1b] ^ 0xbc) & 0xFF);
            bytes[0x1c] = (byte) ((obfuscated[0x1c] ^ 0x78) & 0xFF);
            bytes[0x1d] = (byte) ((obfuscated[0x1d] ^ 0x4e) & 0xFF);
            bytes[0x1e] = (byte) ((obfuscated[0x1e] ^ 0xa2) & 0xFF);
            bytes[0x1f] = (byte) ((obfuscated[0x1f] ^ 0x05) & 0xFF);

            // Bytes from index 32 onward pass through unchanged; for an array of exactly 32 bytes
            // this copies nothing.
            System.arraycopy(obfuscated, 0x20, bytes, 0x20, obfuscated.length - 0x20);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }

        return bytes;
    }
}
