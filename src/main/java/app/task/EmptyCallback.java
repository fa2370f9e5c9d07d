/*
 * Request listener that ignores both success and error, for calls whose outcome is not needed.
 */
package app.task;

import org.solovyev.android.checkout.RequestListener;

public class EmptyCallback<R> implements RequestListener<R> {
	@Override
	public void onError(int responseCode, Exception exception) { }

	@Override
	public void onSuccess(R resultValue) { }

}
