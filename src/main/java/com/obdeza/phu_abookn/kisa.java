/*
 * Encrypts and decrypts text with SEED in CBC mode with PKCS7 padding under one fixed key and IV,
 * so the same input always gives the same cipher text, whatever the instance. sencrypt turns UTF-8
 * text into Base64 without line breaks, and sdecrypt reverses both steps. Both go through seed,
 * which builds a fresh cipher for each call.
 */
package com.obdeza.phu_abookn;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * KISA's SEED cipher in CBC mode with PKCS7 padding, as the app and its server exchange text: UTF-8
 * in, Base64 out.
 */
public class kisa {
    /**
     * Both arrays are 16 bytes, SEED's key length and block size.
     */
    private static final byte[] KEY = "phu_abookn-seed!".getBytes();
    private static final byte[] IV = "phu_abookn-iv-16".getBytes();

    private static byte[] seed(boolean encrypt, byte[] in) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
        // getOutputSize gives an upper bound, so the result is trimmed to the bytes actually
        // written. For example, 5 bytes of input encrypt to one 16-byte block, and decrypting that
        // block gives back 5 once the padding is removed.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    public String sencrypt(String str) throws UnsupportedEncodingException {
        try {
            return Base64.encodeToString(seed(true, str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (InvalidCipherTextException e) {
            return "";
        }
    }

    /** Gives "" for text that is not Base64 or not SEED cipher text, which callers take as no answer. */
    public String sdecrypt(String str) throws UnsupportedEncodingException {
        try {
            return new String(seed(false, Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
        } catch (RuntimeException | InvalidCipherTextException e) {
            return "";
        }
    }
}
