/*
 * Interface whose implementers accept an empty-view View through a public and an internal setter.
 */
package com.evriza.owlfun.controller;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
