/*
 * An IOException subclass with no message or extra fields.
 */
package com.pelnotra.icodestar.zandouji.logic.message.utils;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{

}
