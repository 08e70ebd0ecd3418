/*
 * A serializable zone record whose id and name are passed to BaseModel.
 */
package com.velbevan.model;

import java.io.Serializable;

public class ZoneInfo extends BaseModel implements Serializable {

	public ZoneInfo(int id, String name) {
		super(id, name);
	}
	
	public ZoneInfo(){
		
	}

}
