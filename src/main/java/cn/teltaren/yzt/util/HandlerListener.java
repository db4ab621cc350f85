/*
 * Callbacks for start, end and error, each taking an untyped payload.
 */
package cn.teltaren.yzt.util;

public interface HandlerListener {
	public void onStar(Object obj);

	public void onEnd(Object obj);

	public void onError(Object obj);
}
