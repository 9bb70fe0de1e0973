/*
 * Callback contract that receives the index of a photo to share.
 */
package com.evriza.owlfun.adapter;

public interface DialogListener {
    public void SharePhotoByIndex(int index);
}
