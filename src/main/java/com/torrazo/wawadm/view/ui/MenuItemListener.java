package com.torrazo.wawadm.view.ui;

/**
 * 弹出菜单的点击回调
 */
public interface MenuItemListener {
	/**
	 * @param titleIndex 菜单页
	 * @param menuIndex 该页中的菜单项
	 */
	void onClickPopupMenu(int titleIndex, int menuIndex);
}
