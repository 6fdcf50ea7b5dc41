/*
 * Checks that a PersistentCycler rebuilt from serialized text returns to its stored position only
 * when that position still exists and the text can be read, and otherwise starts at the first
 * entry. The helper keeps the order the cycler relies on: load, reset to a key, add entries, then
 * restoreIndex.
 */
package com.pelrozo.supernatural;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentCyclerTest {

    private static PersistentCycler cycler(String saved, int key, int entries) {
        PersistentCycler cycler = new PersistentCycler();
        cycler.load(saved);
        cycler.reset(key);
        for (int i = 0; i < entries; i++) {
            cycler.add("mode" + i, i);
        }
        cycler.restoreIndex();
        return cycler;
    }

    @Test
    public void storedPositionOutOfRangeOrUnreadableFallsBackToFirst() {
        PersistentCycler flash = cycler("", 0, 3);
        // Two advances from mode0 leave the position at mode2, the index that serialize stores.
        flash.advance();
        flash.advance();
        String saved = flash.serialize();
        assertEquals("mode2", cycler(saved, 0, 3).currentName());
        // the camera now has fewer modes than the stored position
        assertEquals("mode0", cycler(saved, 0, 2).currentName());
        assertEquals("mode0", cycler("not base64 of a map", 0, 3).currentName());
    }
}
