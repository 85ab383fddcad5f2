/*
 * Callback contract exposing one onCancel hook for implementers to handle.
 */
package com.britetra.vertex.Utility.Interface;

public interface loadingHandler {
    void onCancel();
}
