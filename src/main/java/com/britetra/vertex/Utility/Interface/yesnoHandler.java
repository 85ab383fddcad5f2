/*
 * Two-choice callback contract: implementers react through onAccept or onCancel.
 */
package com.britetra.vertex.Utility.Interface;

public interface yesnoHandler {
    void onAccept();
    void onCancel();
}
