/*
 * Holds one append-mode FileOutputStream opened by Open, which must come first. IsOpen reports it,
 * Write and WriteLine append to it, and Close releases it.
 */
package com.valbevan.vssmobile.utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A debug file written in append mode. Write errors are ignored.
 */
public class MyFile {

	private FileOutputStream out = null;

	public boolean Open(String path) {
		try {
			out = new FileOutputStream(path, true);
		} catch (IOException e) {
			out = null;
		}
		return out != null;
	}

	public boolean IsOpen() {
		return out != null;
	}

	public void Close() {
		try {
			out.close();
		} catch (IOException e) {
		}
		out = null;
	}

	public void WriteLine(String line) {
		// Encodes with the platform default charset and appends no line break, so callers supply
		// their own separator.
		Write(line.getBytes());
	}

	public void Write(byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
		}
	}
}
