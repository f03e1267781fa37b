/*
 * Declares a raw-typed ArrayList subclass with nothing beyond a no-argument constructor.
 */
package com.dordavia.adapter;

import java.util.ArrayList;

public class ItemList extends ArrayList {
    
	private static final long serialVersionUID = -1202374072519245637L;
	
	public ItemList() {
		
	}

}
