/*
 * Callback the update prompt's confirm button calls to start updating.
 */
package com.evriza.owlfun.update;

public interface UpdateListener {
    public void openUpdateDialog();
}
