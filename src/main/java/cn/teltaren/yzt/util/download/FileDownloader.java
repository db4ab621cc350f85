package cn.teltaren.yzt.util.download;

/**
 * Named by an unused field of ListenTestReadyActivity only; the screen downloads otherwise.
 */
public class FileDownloader {
}
