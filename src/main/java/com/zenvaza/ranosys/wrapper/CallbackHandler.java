/*
 * A two-outcome callback: one method for success and one for failure, each taking an untyped
 * payload.
 */
package com.zenvaza.ranosys.wrapper;

public interface CallbackHandler {
    void onSuccess(Object object);
    void onFailure(Object object);
}
