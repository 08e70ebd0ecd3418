package com.velbevan.common;

import java.io.Serializable;

public class SerializeFactory implements Serializable{
	public Object getObject() {
		return object;
	}
	
	private Object object;
	public SerializeFactory(Object object){
		this.object = object;
	}

}
