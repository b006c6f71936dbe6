/*
 * Gives access to a page's ViewModelStore, whose clear empties its map.
 */
package com.norrazo.plugin.libs.framework.viewmodel;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
