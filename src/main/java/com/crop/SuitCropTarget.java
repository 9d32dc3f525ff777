package com.crop;

/**
 * Names the erase tool (SuitCropActivity) where the editors pick a tool by class.
 */
public final class SuitCropTarget {
    /**
     * Never instantiated; only the class itself is referenced.
     */
    private SuitCropTarget() {
    }
}
