/*
 * Applies a reversible XOR keyed by a string. Each of the first N bytes, N being the code's
 * length, is XORed with the low byte of the code's hashCode, and later bytes pass through
 * unchanged. Running the same transform twice restores the input, which is why encode repeats the
 * decrypt loop. The stream variant loads the whole stream into memory, closes it and returns a
 * byte-array stream over the result.
 */
package psd.lg0311.utils;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptUtil {
	public final static byte decrypt(final String decryptCode, final byte b) {
		// The int hashCode is XORed with the byte and the cast keeps only the low eight bits, so
		// every byte is XORed with the same key value.
		return (byte) (b ^ decryptCode.hashCode());
	}

	// only the first decryptCode.length() bytes are transformed
	public final static byte[] decrypt(final String decryptCode, final byte[] bs) throws IOException {
		// Example: an 11-character code on a 26-byte array changes bytes 0 to 10 only. The array
		// is changed in place and also returned.
		final int maxLength = Math.min(decryptCode.length(), bs.length);
		for (int i = 0; i < maxLength; i++) {
			bs[i] = decrypt(decryptCode, bs[i]);
		}
		return bs;
	}

	public final static InputStream decrypt(final String decryptCode, final InputStream inputStream, final int estimateLength) throws IOException {
		byte[] bs = StreamUtils.copyStreamToByteArray(inputStream, estimateLength);
		inputStream.close();

		bs = decrypt(decryptCode, bs);
		return new ByteArrayInputStream(bs);
	}

	public final static byte[] encode(final String decryptCode, final byte[] bs) throws IOException {
		final int maxLength = Math.min(decryptCode.length(), bs.length);
		for (int i = 0; i < maxLength; i++) {
			bs[i] = decrypt(decryptCode, bs[i]);
		}
		return bs;
	}    
	
	public static final void print(final String title, final byte[] bs, final int length) {
		final StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < length; i++) {
			buffer.append(bs[i]).append(" ");
		}
		System.out.println(title + " : " + buffer.toString());
	}

	/**
	 * Round-trip check: the second call undoes the first, so both printed lines show the same
	 * text.
	 */
	public static void main(String[] args) {		
		final String string = "abcdefghizklmnopqrstuvwxyz"; 
		final String decryptCode = "decryptCode";

		try {
			final byte[] encode = decrypt(decryptCode, string.getBytes());
			// Because the transform works in place, encode and decrypt both refer to the same
			// array here.
			final byte[] decrypt = decrypt(decryptCode, encode);
			System.out.println(string);
			System.out.println(new String(decrypt));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
