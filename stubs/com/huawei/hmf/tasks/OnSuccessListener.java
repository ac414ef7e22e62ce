// Stand-in for Huawei HMF tasks (not the real library): hears a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
