package com.evvotor.android.googleinapputils;

/**
 * Outcome of an IabHelper operation: a Play billing response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
