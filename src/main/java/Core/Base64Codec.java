/*
 * Converts bytes to and from standard Base64 text: encode always pads its output with '=', and
 * decode strips trailing '=' before unpacking 6 bits per character.
 */
package Core;

/**
 * Standard Base64 with '=' padding.
 */
public final class Base64Codec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public Base64Codec() {
	}

	/**
	 * The key is accepted and not used.
	 */
	public Base64Codec(byte[] key) {
	}

	public byte[] decode(byte[] in) {
		int len = in.length;
		while (len > 0 && in[len - 1] == '=') {
			len--;
		}
		// Each character carries 6 bits, so len characters yield len*6/8 bytes; "TWE=" trims to 3
		// characters and gives 2 bytes.
		byte[] out = new byte[len * 3 / 4];
		int bits = 0;
		int n = 0;
		int o = 0;
		for (int i = 0; i < len; i++) {
			bits = bits << 6 | ALPHABET.indexOf(in[i]);
			n += 6;
			if (n >= 8) {
				n -= 8;
				out[o++] = (byte) (bits >> n);
			}
		}
		return out;
	}

	public byte[] encode(byte[] in) {
		// Each started group of three bytes becomes four characters, so 5 input bytes give
		// (5+2)/3*4 = 8 output bytes.
		byte[] out = new byte[(in.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < in.length; i += 3) {
			int b = (in[i] & 0xff) << 16;
			if (i + 1 < in.length) {
				b |= (in[i + 1] & 0xff) << 8;
			}
			if (i + 2 < in.length) {
				b |= in[i + 2] & 0xff;
			}
			out[o++] = (byte) ALPHABET.charAt(b >> 18 & 63);
			out[o++] = (byte) ALPHABET.charAt(b >> 12 & 63);
			out[o++] = (byte) (i + 1 < in.length ? ALPHABET.charAt(b >> 6 & 63) : '=');
			out[o++] = (byte) (i + 2 < in.length ? ALPHABET.charAt(b & 63) : '=');
		}
		return out;
	}
}
