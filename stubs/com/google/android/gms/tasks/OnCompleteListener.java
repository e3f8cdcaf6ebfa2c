// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
