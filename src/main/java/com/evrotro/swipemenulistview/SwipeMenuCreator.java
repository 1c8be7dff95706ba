package com.evrotro.swipemenulistview;

/**
 * Adds the items of a row's menu.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
