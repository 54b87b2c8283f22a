/*
 * Empty model that exists only to satisfy the settings contract's model type.
 */
package com.ixlefen.flashlight.set;

public class SettingModel implements SettingContract.Model{

}
