// Replacement for swipemenulistview's SwipeMenuCreator, written from this app's calls: fills the menu of each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
