// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
