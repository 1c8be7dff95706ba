/*
 * An IOException that carries a message describing bad formatting.
 */
package com.pelnotra.icodestar.zandouji.logic.message.utils;

import java.io.IOException;

public class CEFormatException extends IOException
{
	public CEFormatException(String message)
	{
		super(message);
	}
}
