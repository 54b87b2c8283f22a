/*
 * Declares the empty view, presenter and model types that tie the settings screen's classes to the
 * shared base classes.
 */
package com.ixlefen.flashlight.set;

import commercial.common.BaseModel;
import commercial.common.BasePresenter;
import commercial.common.BaseView;

public interface SettingContract {
    interface SettingView extends BaseView {
    }

    abstract class BaseSettingPresenter extends BasePresenter<SettingView, Model> {
    }

    interface Model<T> extends BaseModel {

    }
}
