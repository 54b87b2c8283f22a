/*
 * Base presenter that stores the view and model passed to init; onDestory does nothing unless a
 * subclass overrides it.
 */
package commercial.common;

/**
 * 公共p层
 */
public abstract class BasePresenter<V, M> {

    public V mView;

    public M mModel;

    public void init(V view, M model) {
        this.mModel = model;
        this.mView = view;
    }

    public void onDestory() {
    };

}
