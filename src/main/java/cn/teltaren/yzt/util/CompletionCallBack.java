package cn.teltaren.yzt.util;

/**
 * Player callbacks: status as a main and secondary code pair, plus playback progress in
 * milliseconds.
 */
public interface CompletionCallBack {
	/**
	 * 播放器播放状态回调函数
	 * 
	 * @param what
	 *            主状态
	 * @param extra
	 *            从状态
	 */
	public void callPlayStatus(int what, int extra);

	/**
	 * 播放进度的时间匹配函数
	 * 
	 * @param longTime
	 *            当前播放时间,以毫秒为单位
	 * @param useTime
	 *            已使用的时间,以毫秒为单位
	 * @param Percent
	 *            已经走过的时间百分比
	 */
	public void changePosition(int longTime, int useTime, int Percent);

}
