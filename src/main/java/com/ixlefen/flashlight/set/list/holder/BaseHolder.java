/*
 * Empty abstract base type that SettingViewHolder extends; it declares no members.
 */
package com.ixlefen.flashlight.set.list.holder;

public abstract class BaseHolder {
}
