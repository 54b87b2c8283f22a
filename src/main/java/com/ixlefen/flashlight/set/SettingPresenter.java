/*
 * Presenter with no logic of its own; its behaviour all comes from the base presenter.
 */
package com.ixlefen.flashlight.set;

public final class SettingPresenter extends SettingContract.BaseSettingPresenter {
}
