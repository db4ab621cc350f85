package cn.teltaren.yzt.util.yzs;

/**
 * PlayPcmThread's callbacks, both called on its own thread.
 */
public interface IPlayListener {

	/** the audio output is ready and playing starts */
	void onPrepare();

	/** playing has ended, stopped or failed */
	void onPlayEnd();
}
