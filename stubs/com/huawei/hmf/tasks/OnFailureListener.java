// Stand-in for Huawei HMF tasks (not the real library): hears a task's failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
