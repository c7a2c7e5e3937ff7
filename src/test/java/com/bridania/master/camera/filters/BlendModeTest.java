/*
 * Checks BlendMode.getBlendMode against the enum's declared order: the code at index i must map to
 * values()[i]. Adding or reordering constants therefore means updating the codes array. Codes in
 * the gaps, such as 0, 8 and 14, return null.
 */
package com.bridania.master.camera.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BlendModeTest {
    @Test
    public void mapsEachCodeToItsModeAndUnknownCodesToNull() {
        int[] codes = {-999, 1, 2, 3, 4, 5, 6, 7, 13, 15};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(BlendMode.values()[i], BlendMode.getBlendMode(codes[i]));
        }
        for (int unknown : new int[] {0, 8, 12, 14, 16}) {
            assertNull(BlendMode.getBlendMode(unknown));
        }
    }
}
