/*
 * Wraps an input stream so each read reports end of stream once the given task is cancelled,
 * letting a copy loop stop without an exception.
 */
package jp.quatenex.android.common.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CancelableFlushedInputStream extends FilterInputStream {

	private CancelableTask task;

	public CancelableFlushedInputStream(InputStream inputStream, CancelableTask task) {
		super(inputStream);
		this.task = task;
	}

	@Override
	public int read() throws IOException {
		if (task != null && task.cancelled()) {
			ImageLogger.debug(String.format("stop read() since task(%s) is cancelled.", task));
			return -1;
		}
		return super.read();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (task != null && task.cancelled()) {
			ImageLogger.debug(String.format("stop read() since task(%s) is cancelled.", task));
			return -1;
		}
		return super.read(buffer, offset, length);
	}

	@Override
	public long skip(long n) throws IOException 
    {
		long bytesSkipped = 0L;
        while (bytesSkipped < n) {
            long b = in.skip(n - bytesSkipped);
            // When the wrapped skip moves nothing, one byte is read to tell a stall from end of
            // stream; for example, with n = 10 and skip giving 0, read gives a byte, so 1 is
            // counted and 9 are asked for next. This read() is the override, so cancellation ends
            // skipping too.
            if (b == 0L) {
                int c = read();
                if (c < 0) {
                    break; // we reached EOF
                } else {
                    b = 1; // we read one byte
                }
            }
            bytesSkipped += b;
        }
        return bytesSkipped;
    }
}
