/*
 * Marker interface with no methods; the adapter fills rows only for SettingStandardItem.
 */
package com.ixlefen.flashlight.set.list.model;

public interface SettingItem {
}
