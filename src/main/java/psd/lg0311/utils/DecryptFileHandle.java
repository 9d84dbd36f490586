/*
 * Wraps another FileHandle so that its reads pass through DecryptUtil whenever a decrypt code has
 * been set. The code is one static field shared by every instance. child wraps its result as well,
 * so files reached from a wrapped directory are decoded the same way.
 */
package psd.lg0311.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.InputStream;

public class DecryptFileHandle extends FileHandle {
	private static String decryptCode;

	private FileHandle fileHandle;

	public DecryptFileHandle(final FileHandle fileHandle) {
		// The superclass is given the wrapped handle's file and type, so path and type queries
		// answer as the wrapped handle would.
		super(fileHandle.file(), fileHandle.type());
		this.fileHandle = fileHandle;
	}

	@Override
	public InputStream read () {
		InputStream inputStream = null;
		try {
			inputStream = fileHandle.read();

			// Without a code, the wrapped handle's stream is returned as it is.
			if (decryptCode != null && inputStream != null) {
				// available() only serves as a size estimate; the copy reads the whole stream and
				// closes it, then hands back an in-memory stream.
				inputStream = DecryptUtil.decrypt(decryptCode, inputStream, inputStream.available());
				return inputStream;
			}
		}
		catch (Exception ex) {
			// Any failure while reading or decoding becomes a GdxRuntimeException naming the file
			// and its type.
			throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
		}

		return inputStream;		
	}

	@Override
	public FileHandle child(final String name) {
		return new DecryptFileHandle(fileHandle.child(name));
	}	

	public static void setDecryptCode(final String decryptCode) {
		DecryptFileHandle.decryptCode  = decryptCode;
	}

	public static String getDecryptCode() {
		return decryptCode;
	}	
}
