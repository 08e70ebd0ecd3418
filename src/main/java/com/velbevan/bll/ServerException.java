/*
 * Checked exception carrying only a message, passed unchanged to Exception.
 */
package com.velbevan.bll;

public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerException(String message){
        super(message);
    }

}
