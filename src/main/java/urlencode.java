/*
 * Turns each UTF-8 byte outside the unreserved set into "%" and two upper-case hex digits: "é",
 * bytes C3 A9, becomes "%C3%A9", and a space becomes "%20".
 */
import java.io.UnsupportedEncodingException;

// Percent-encodes a text as UTF-8 for a URL query: all but letters, digits and "-_.~".
public class urlencode {
	private static final String HEX = "0123456789ABCDEF";

	public String encode(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			bytes = text.getBytes();
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff gives 0..255, so b >> 4 and b & 15 both index HEX within 0..15.
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '~') {
				encoded.append((char) b);
			} else {
				encoded.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
			}
		}
		return encoded.toString();
	}
}
