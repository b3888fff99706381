import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

// Sends one request of MagicSMS to the gateway server and hands the answer to the MIDlet.
// The server answers with the header "Session", the session to send back as "&cookies="
// ("0" when it refuses the account), and a body: a captcha to solve when its type is
// image/png, else the text of the result.
public class FetcherGSMS extends Thread {
	private String url;
	private String data;
	private MagicSMS midlet;

	public FetcherGSMS(String url, String data, MagicSMS midlet) {
		this.url = url;
		this.data = data;
		this.midlet = midlet;
	}

	public void run() {
		HttpConnection connection = null;
		InputStream in = null;
		try {
			midlet.messageConnectLabel.setText(midlet.ntv.equals("1") ? "Sending to " + url : "Dang gui toi " + url);
			connection = (HttpConnection) Connector.open(url + "?ver=" + midlet.ver + "&money=" + midlet.money + data);
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			midlet.messageConnectLabel.setText(midlet.ntv.equals("1") ? "Reading the answer" : "Dang doc ket qua");
			in = connection.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			byte[] answer = body.toByteArray();
			// no Session header gives "null", which MagicSMS takes as a refused session
			midlet.cookie = String.valueOf(connection.getHeaderField("Session"));
			if ("image/png".equals(connection.getType())) {
				midlet.im = Image.createImage(answer, 0, answer.length);
				midlet.inputcaptcha();
			} else {
				midlet.laststatus = new String(answer, "UTF-8");
				midlet.mPreferences.put("lastcookie", midlet.cookie);
				midlet.mPreferences.put("laststatus", midlet.laststatus);
				try {
					midlet.mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				midlet.statusLabel.setText(midlet.laststatus);
				midlet.messageLabel.setText(midlet.laststatus);
				midlet.display.setCurrent(midlet.ResultForm);
			}
		} catch (IOException ioe) {
			midlet.errorMessage(ioe.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ioe) {
			}
		}
	}
}
