package com.elmevik.flyzuki.exceptions;

/**
 * Any exception implementing this interface should be able to show the message
 * of the exception as a toast or dialog message.
 */
public interface IZukiExcpetionWithContent {
	/**
	 * @return the title of the exception
	 */
	public String getTitle();

	/**
	 * @return the message of the exception
	 */
	public String getMessage();
}
