package com.evvotor.android.googleinapputils;

/**
 * A failed IabHelper result carried as an exception.
 */
public class IabException extends Exception
{
	public IabException(IabResult result)
	{
		super(result.toString());
	}
}
