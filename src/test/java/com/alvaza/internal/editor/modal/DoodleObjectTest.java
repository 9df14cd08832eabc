package com.alvaza.internal.editor.modal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The paint settings a doodle hands to the painter.
 */
public class DoodleObjectTest {
    @Test
    public void aMirroredGrainTextureSaysSoInItsSettings() {
        Map map = new HashMap();
        new DoodleObject.GrainTexture("grain.png").setMirror(true).fillMap(map);
        assertEquals(true, map.get("mirror"));
    }
}
