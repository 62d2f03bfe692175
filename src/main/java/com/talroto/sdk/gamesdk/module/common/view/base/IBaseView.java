/*
 * Lets a view receive the presenter that handles its taps; T is that presenter's type.
 */
package com.talroto.sdk.gamesdk.module.common.view.base;

public interface IBaseView<T> {

    void setPresenter(T presenter);
}
