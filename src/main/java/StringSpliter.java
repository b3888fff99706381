import java.util.Vector;

// Splits a text at each separator, keeping the piece after the last one: "a/b/" gives "a", "b" and "".
public class StringSpliter {
	public String[] split(char separator, String text) {
		Vector pieces = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			pieces.addElement(text.substring(start, end));
			start = end + 1;
		}
		pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
