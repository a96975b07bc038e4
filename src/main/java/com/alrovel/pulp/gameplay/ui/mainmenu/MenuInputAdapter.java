/*
 * Callback for menu key releases; by default it ignores them.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

interface MenuInputAdapter {

	default void onKeyUp(int keycode) { }

}
