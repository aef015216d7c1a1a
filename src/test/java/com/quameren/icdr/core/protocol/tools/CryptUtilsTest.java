/*
 * Checks that ecrypt changes the given array in place and returns that same array, and that
 * decrypt on the result gives back the original four bytes.
 */
package com.quameren.icdr.core.protocol.tools;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

public class CryptUtilsTest {

    @Test
    public void xorWithSeedInPlaceAndSymmetric() {
        byte[] data = {0x00, 0x6e, (byte) 0xff, 0x41};
        byte[] encoded = CryptUtils.ecrypt(data);
        assertSame(data, encoded);
        assertArrayEquals(new byte[]{0x6e, 0x00, (byte) 0x91, 0x2f}, encoded);
        assertArrayEquals(new byte[]{0x00, 0x6e, (byte) 0xff, 0x41}, CryptUtils.decrypt(encoded));
    }
}
