/*
 * Face and hand regions the device can measure, each carrying the index that the part-selection
 * command sends.
 */
package com.calsalio.audio.skin;

public enum AudioPart {
    FOREHEAD(1),
    RIGHT_FACE(2),
    LEFT_FACE(3),
    MANDIBLE(4),
    NOSE(5),
    FACE(6),
    EYE(7),
    HAND(8);

    private int partIndex;

    AudioPart(int partIndex) {
        this.partIndex = partIndex;
    }

    public int getPartIndex() {
        return partIndex;
    }
}
