/*
 * Checks that sencrypt output decrypts back to the same Korean text, and that non-Base64,
 * undecryptable and empty input all give "".
 */
package com.obdeza.phu_abookn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class kisaTest {

    @Test
    public void textItCannotDecryptGivesNoAnswer() throws Exception {
        kisa shinc = new kisa();
        assertEquals("{\"id\":\"홍길동\"}", shinc.sdecrypt(shinc.sencrypt("{\"id\":\"홍길동\"}")));
        assertEquals("", shinc.sdecrypt("not base64!"));
        assertEquals("", shinc.sdecrypt("AAAAAAAAAAAAAAAAAAAAAA=="));
        assertEquals("", shinc.sdecrypt(""));
    }
}
