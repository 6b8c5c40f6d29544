/*
 * Pluggable log sink with one method per log level, plus write, which takes an explicit level.
 */
package jp.quatenex.photoalbum.android.common.log;

public interface ILoggerStrategy {
    public void i(String tag, String msg);
    public void w(String tag, String msg);
    public void d(String tag, String msg);
    public void e(String tag, String msg);
    public void v(String tag, String msg);
    public void write(int level, String tag, String msg);
}
