/*
 * Declares the empty view, presenter and model types that bind the main screen's classes to the
 * shared base classes.
 */
package com.ixlefen.flashlight.main;

import commercial.common.BaseModel;
import commercial.common.BasePresenter;
import commercial.common.BaseView;

public interface MainContract {
    interface MainView extends BaseView {
    }

    abstract class BaseMainPresenter extends BasePresenter<MainView, Model> {
    }

    interface Model<T> extends BaseModel {

    }
}
