package com.ixlefen.flashlight.core;

/**
 * What the torch does: nothing, a steady light, or SOS blinking.
 */
public enum FlashMode {
    NONE, FLASH, SOS
}
