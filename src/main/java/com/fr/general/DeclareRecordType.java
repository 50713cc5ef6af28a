package com.fr.general;

/**
 * The type of a logged action, stored as its mark.
 */
public class DeclareRecordType {
    /**
     * Set once at construction; there is no setter.
     */
    private final short typeMark;

    public DeclareRecordType(short typeMark) {
        this.typeMark = typeMark;
    }

    public short getTypeMark() {
        return typeMark;
    }
}
