/*
 * Wraps one object of any type as Serializable; serializing still needs that object to be
 * serializable.
 */
package com.velbevan.common;

import java.io.Serializable;

public class SerializeFactory<T> implements Serializable{
	public T getObject() {
		return object;
	}
	
	private T object;
	public SerializeFactory(T object){
		this.object = object;
	}

}
