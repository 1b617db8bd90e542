/*
 * A FilterInputStream whose array reads keep calling the wrapped stream until the requested count
 * is filled or the stream ends, so readers such as BitmapFactory get full buffers instead of short
 * reads. skip likewise loops, and falls back to reading one byte when the wrapped stream skips
 * nothing.
 */
package com.dorlavex.core.utils.volley;

import android.support.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
		// The result is partial only at end of stream. Example: asking for 100 bytes and getting
		// 60, then -1, returns 60; -1 is returned only when nothing was read. A byteCount of 0
		// returns 0 at once.
		int read = 0;
		while (read < byteCount) {
			int curread = super.read(buffer, byteOffset + read, byteCount - read);
			if (curread == -1) {
				return (read == 0) ? -1 : read;
			}

			read += curread;
		}

		return read;
	}

	@Override
	public int read(@NonNull byte[] buffer) throws IOException {
		int read = 0;
		int lastRead = buffer.length;

		while (read < lastRead) {
			int curread = super.read(buffer, read, lastRead - read);
			if (curread == -1) {
				return (read == 0) ? -1 : read;
			}
			read += curread;
		}

		return read;
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			// A zero skip does not by itself mean end of stream. Reading one byte tells a finished
			// stream (-1 stops the loop) from one that merely cannot skip right now.
			if (bytesSkipped == 0L) {
				int b = read();
				if (b < 0) {
					break; // we reached EOF
				} else {
					bytesSkipped = 1; // we read one byte
				}
			}

			totalBytesSkipped += bytesSkipped;
		}

		return totalBytesSkipped;
	}

}
