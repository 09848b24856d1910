package com.miravel.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This uninteresting OutputStream implementation is useful for avoiding boatloads 
 * of silly null pointer checks for the cases where you want to provide an optional
 * OutputStream argument to indicate that you're not interested in the output.
 */
public class NullOutputStream extends OutputStream {

	/**
	 * Set once by close(). Every later write or flush throws, while close itself never throws and
	 * can be called again.
	 */
	private boolean closed = false;
	
	@Override
	public void close() {
		closed = true;
	}
	
	@Override
	public void flush() throws IOException {
		if (closed) 
			_throwClosed();
	}
	
	private void _throwClosed() throws IOException {
		throw new IOException("This OutputStream has been closed");
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		if (closed)
			_throwClosed();
	}
	
	@Override
	public void write(byte[] b, int offset, int len) throws IOException {
		if (closed)
			_throwClosed();
	}
	
	@Override
	public void write(int b) throws IOException {
		if (closed)
			_throwClosed();
	}
	
}
