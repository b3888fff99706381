import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Drives MagicSMS as MicroEmulator runs it, through its own commands, against the gateway stand-in.
// The tests share one MIDlet; Exit, which ends it, runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MagicSMSTest {
	/**
	 * The one MIDlet instance, set in start; the tests read and set its fields directly.
	 */
	static MagicSMS m;
	static Process gateway;
	static String server;
	/**
	 * Filled by the reader thread; logLine takes lines out of it, so each line can be matched at
	 * most once.
	 */
	static final BlockingQueue<String> gatewayLog = new LinkedBlockingQueue<String>();

	interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// The socket is closed at the end of this block so that the gateway can bind the same port
		// number.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// Launching a .java file runs it in source-file mode; its path, and the accounts file it
		// reads, are relative to the working directory.
		gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Gateway.java", "" + port)
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(gateway.getInputStream(), "UTF-8"));
		// Draining the child's output keeps it from blocking on a full pipe.
		new Thread(() -> out.lines().forEach(gatewayLog::add)).start();
		server = "http://127.0.0.1:" + port + "/";
		// The gateway prints this line only after its server has started, so waiting for it means
		// the tests begin once it listens.
		logLine("gateway stand-in on " + server);

		System.setProperty("java.awt.headless", "true");
		// --rms memory keeps record stores in memory, so the Preferences the tests build read the
		// same "preferences" store the MIDlet saves to; --appclassloader system loads MagicSMS
		// through the test's class loader, so that the cast below succeeds.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MagicSMS" });
		// The MIDlet starts asynchronously, so the test polls for it.
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof MagicSMS);
		m = (MagicSMS) MIDletBridge.getCurrentMIDlet();
		await(() -> m.display != null && m.display.getCurrent() == m.menu);
	}

	@AfterClass
	public static void stop() {
		gateway.destroy();
	}

	static void await(Condition condition) throws InterruptedException {
		// Checks every 20 ms for up to 10 s; the condition is tested before the clock, so one that
		// holds at the deadline still passes.
		for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static void shows(Displayable screen) throws InterruptedException {
		await(() -> m.display.getCurrent() == screen);
	}

	// shown, and taken as shown by the MIDlet, which sets Now just after
	static boolean captchaShown() {
		return m.display.getCurrent() == m.captchaform && "captcha".equals(m.Now);
	}

	static void act(Command command) {
		// Sends the command as if issued from the current screen, on the test's thread.
		m.commandAction(command, m.display.getCurrent());
	}

	static void pick(List list, int index) throws InterruptedException {
		shows(list);
		// Selecting alone triggers nothing; SELECT_COMMAND is what the MIDlet acts on, as when a
		// list item is pressed.
		list.setSelectedIndex(index, true);
		m.commandAction(List.SELECT_COMMAND, list);
	}

	static String logLine(String start) throws InterruptedException {
		// The 10 s wait applies to each line, not to the whole search; lines that don't match are
		// dropped for good.
		for (String line; (line = gatewayLog.poll(10, TimeUnit.SECONDS)) != null;) {
			if (line.startsWith(start)) {
				return line;
			}
		}
		fail("the gateway printed no line " + start);
		// Never reached, since fail throws; the method still needs a return.
		return null;
	}

	static String text(Displayable form) {
		// Expects the first item of the form to be a StringItem, as on the Error screen.
		return ((StringItem) ((Form) form).get(0)).getText();
	}

	static ChoiceGroup choice(String label) {
		// Items are found by label, and the labels change with the language chosen.
		for (int i = 0; i < m.inputForm.size(); i++) {
			Item item = m.inputForm.get(i);
			if (label.equals(item.getLabel())) {
				return (ChoiceGroup) item;
			}
		}
		throw new AssertionError("no " + label);
	}

	static void viettel() throws InterruptedException {
		act(m.BackMenuCommand);
		// Index 1 is Viettel, in the menu order that job01 checks.
		pick(m.menu, 1);
		shows(m.vtlist);
	}

	// Viettel with this one account, picked: the SMS form
	static void account(String user, String password) throws InterruptedException {
		viettel();
		act(m.delCmd);
		shows(m.vtlist);
		act(m.AddCmd);
		shows(m.inputForm);
		// On the add form input holds the user name and acode the password; on the SMS form the
		// same fields hold the recipient and the message.
		m.input.setString(user);
		m.acode.setString(password);
		act(m.saveCommand);
		pick(m.vtlist, 0);
		shows(m.inputForm);
	}

	static void option(int language, int signature, String otherServer) throws InterruptedException {
		act(m.BackMenuCommand);
		act(m.optCommand);
		shows(m.inputForm);
		// Index 0 is English and 1 Vietnamese; the label is looked up in the language now in use,
		// which ntv "1" marks as English.
		choice(m.ntv.equals("1") ? "Language:" : "Ngon ngu:").setSelectedIndex(language, true);
		// The test looks for the signature choice only when a signature is set.
		if (m.sign.length() != 0) {
			choice(m.ntv.equals("1") ? "Signature Option" : "Chu ky").setSelectedIndex(signature, true);
		}
		// An empty string keeps the server already set, as job10 shows.
		m.input.setString(otherServer);
		act(m.saveoption);
		shows(m.menu);
	}

	// Send from the SMS form; the captcha that the gateway asks for is answered first wrong, then right.
	static void send(String recipient, String message) throws InterruptedException {
		m.input.setString(recipient);
		m.acode.setString(message);
		act(m.sendCommand);
		await(MagicSMSTest::captchaShown);
		Form first = m.captchaform;
		assertTrue(m.im.getWidth() > 0);
		// Gateway codes lie from 1000 to 9999, so "0000" is always wrong and brings a new session
		// and image.
		m.captcha.setString("0000");
		act(m.sendCommand);
		// Waiting for a new form tells the test that the answer to the wrong code has arrived.
		await(() -> captchaShown() && m.captchaform != first);
		// Picks the log line for the session the client now holds, skipping the first captcha's
		// line, and takes the code after ": "; "7 alice" is service 7, Viettel, with user alice,
		// so this works only for that account.
		m.captcha.setString(logLine("captcha for 7 alice (session " + m.cookie + "): ").split(": ")[1]);
		act(m.sendCommand);
		shows(m.ResultForm);
	}

	@Test
	public void job01StartShowsTheMenu() {
		assertEquals("Magic SMS", m.menu.getTitle());
		String[] services = { "Magic SMS", "Viettel", "VinaPhone", "MobiFone", "DailyInfo", "LoveForHT", "AloFun",
				"SMS.VN", "GenQ" };
		assertEquals(services.length, m.menu.size());
		for (int i = 0; i < services.length; i++) {
			assertEquals(services[i], m.menu.getString(i));
		}
	}

	@Test
	public void job02AccountsAreAddedEditedDeletedAndKept() throws Exception {
		viettel();
		act(m.delCmd);
		act(m.AddCmd);
		shows(m.inputForm);
		m.input.setString("alice");
		act(m.saveCommand);
		// Saving an account with no password shows this Error screen.
		await(() -> "Error".equals(m.display.getCurrent().getTitle()));
		assertEquals("Invalid Account or Password.", text(m.display.getCurrent()));

		account("alice", "Secret");
		act(m.backCommand);
		shows(m.vtlist);
		act(m.AddCmd);
		m.input.setString("dave");
		m.acode.setString("pw");
		act(m.saveCommand);
		m.vtlist.setSelectedIndex(1, true);
		act(m.editCommand);
		shows(m.inputForm);
		assertEquals("dave", m.input.getString());
		m.input.setString("erin");
		act(m.saveCommand);
		shows(m.vtlist);
		assertEquals("erin", m.vtlist.getString(1));
		// A fresh Preferences reads back only what was saved, so these checks prove save ran;
		// accounts are kept as names each ending in "/".
		Preferences restarted = new Preferences("preferences");
		assertEquals("alice/erin/", restarted.get("vt"));
		assertEquals("Secret/pw/", restarted.get("vtp"));

		act(m.delCmd);
		shows(m.vtlist);
		assertEquals(1, m.vtlist.size());
		assertEquals("", new Preferences("preferences").get("vt"));
	}

	@Test
	public void job03CounterFollowsTyping() throws Exception {
		account("alice", "Secret");
		// The label shows characters left of 160: "hello" has 5, giving 155.
		assertEquals("SMS(160/160):", m.acode.getLabel());
		m.acode.setString("hello");
		// Under MIDP a change made by setString does not reach the item's listener, so the test
		// notifies it.
		m.acode.notifyStateChanged();
		assertEquals("SMS(155/160):", m.acode.getLabel());
	}

	@Test
	public void job04SendAsksCaptchaThenShowsTheAnswer() throws Exception {
		option(0, 0, server);
		account("alice", "Secret");
		// The "&", "=" and "à" must reach the gateway intact, which the log line checked below
		// proves.
		send("+84901234567", "Xin chào & a=b");
		String answer = "Message sent to +84901234567 as a free SMS.";
		assertEquals(answer, m.messageLabel.getText());
		assertEquals("sent: service 7, account alice, free, to +84901234567: Xin chào & a=b", logLine("sent: "));
		assertEquals(answer, m.statusLabel.getText());
		assertEquals(answer, new Preferences("preferences").get("laststatus"));
		assertEquals("+84901234567", m.p1);
	}

	@Test
	public void job04SendRefusals() throws Exception {
		option(0, 0, server);
		account("alice", "Secret");
		// A number as short as "12" is refused before any request is sent.
		m.input.setString("12");
		act(m.sendCommand);
		await(() -> "Error".equals(m.display.getCurrent().getTitle()));
		assertEquals("Unknow Number", text(m.display.getCurrent()));

		account("alice", "wrong");
		m.input.setString("0901234567");
		act(m.sendCommand);
		shows(m.ResultForm);
		assertEquals("Login refused: wrong user name or password for alice.", m.messageLabel.getText());
		// The gateway answers a wrong password with the Session header "0", which the fetcher
		// stores as the cookie.
		assertEquals("0", m.cookie);
	}

	@Test
	public void job06CheckAccount() throws Exception {
		option(0, 0, server);
		account("alice", "Secret");
		act(m.checkCommand);
		shows(m.ResultForm);
		// The count depends on earlier tests in the same gateway run, so only its form is checked.
		assertTrue(m.messageLabel.getText(), m.messageLabel.getText().matches("Account alice has sent \\d+ message\\(s\\) through this gateway."));
	}

	@Test
	public void job07UsedNumbersFillTheRecipient() throws Exception {
		option(0, 0, server);
		account("alice", "Secret");
		// A number is kept as used even when its captcha is left unanswered; the most recent comes
		// first.
		m.input.setString("0901111111");
		act(m.sendCommand);
		await(MagicSMSTest::captchaShown);
		act(m.backCommand);
		m.input.setString("0902222222");
		act(m.sendCommand);
		await(MagicSMSTest::captchaShown);
		act(m.backCommand);
		shows(m.inputForm);
		act(m.pCommand);
		await(() -> m.display.getCurrent() instanceof List);
		List numbers = (List) m.display.getCurrent();
		assertEquals("0902222222", numbers.getString(0));
		assertEquals("0901111111", numbers.getString(1));
		pick(numbers, 1);
		shows(m.inputForm);
		assertEquals("0901111111", m.input.getString());
	}

	@Test
	public void job08PaidAndFreeOnViettel() throws Exception {
		option(0, 0, server);
		account("alice", "Secret");
		act(m.paidCommand);
		shows(m.inputForm);
		assertEquals("Paid SMS", m.smsType.getText());
		// A paid SMS allows 160 characters and a free one 135.
		assertEquals(160, m.acode.getMaxSize());
		send("0907654321", "paid one");
		assertEquals("Message sent to 0907654321 as a paid SMS.", m.messageLabel.getText());
		assertEquals("sent: service 7, account alice, paid, to 0907654321: paid one", logLine("sent: "));
		act(m.backCommand);
		shows(m.inputForm);
		act(m.unpaidCommand);
		shows(m.inputForm);
		assertEquals("Free SMS", m.smsType.getText());
		assertEquals(135, m.acode.getMaxSize());
	}

	@Test
	public void job09Signature() throws Exception {
		act(m.BackMenuCommand);
		act(m.signCommand);
		shows(m.inputForm);
		m.input.setString("-- Nam");
		act(m.savesign);
		shows(m.menu);
		assertEquals("-- Nam", new Preferences("preferences").get("sign"));

		option(0, 0, "");
		account("alice", "Secret");
		// Signature option 0 starts the message with a line break and the signature, and Clear
		// restores that.
		assertEquals("\n-- Nam", m.acode.getString());
		m.acode.setString("hi");
		act(m.clearCommand);
		assertEquals("\n-- Nam", m.acode.getString());

		option(0, 1, "");
		account("alice", "Secret");
		// Option 1 leaves the signature out until Insert appends it.
		assertEquals("", m.acode.getString());
		m.acode.setString("hi");
		act(m.insertCommand);
		assertEquals("hi\n-- Nam", m.acode.getString());
		option(0, 0, "");

		// a signature that fills VinaPhone's 100 characters is left out
		act(m.signCommand);
		shows(m.inputForm);
		// A string of 100 "x" characters.
		m.input.setString(new String(new char[100]).replace('\0', 'x'));
		act(m.savesign);
		pick(m.menu, 2);
		act(m.AddCmd);
		shows(m.inputForm);
		m.input.setString("bob");
		m.acode.setString("vina123");
		act(m.saveCommand);
		pick(m.vnlist, 0);
		shows(m.inputForm);
		assertEquals("", m.acode.getString());
		act(m.clearCommand);
		assertEquals("", m.acode.getString());
	}

	@Test
	public void job10OptionsAreSavedAndKept() throws Exception {
		option(1, 0, server);
		// Option 1 switches the command labels to Vietnamese.
		assertEquals("Gui", m.sendCommand.getLabel());
		assertEquals("Tuy chon", m.optCommand.getLabel());
		Preferences restarted = new Preferences("preferences");
		assertEquals("0", restarted.get("ntv"));
		assertEquals(server, restarted.get("Server"));
		option(0, 0, "");
		assertEquals("Send", m.sendCommand.getLabel());
		assertEquals(server, m.server);
	}

	@Test
	public void job11MagicSMSEntryTakesTheLastAccount() throws Exception {
		account("alice", "Secret");
		act(m.BackMenuCommand);
		pick(m.menu, 0);
		shows(m.inputForm);
		assertEquals("alice", m.inputForm.getTitle());
		// "7" is Viettel's service number, as the gateway's log lines show.
		assertEquals("7", new Preferences("preferences").get("lastservice"));
	}

	@Test
	public void job12AboutBackAndStop() throws Exception {
		act(m.BackMenuCommand);
		act(m.aboutCommand);
		await(() -> "About".equals(m.display.getCurrent().getTitle()));
		act(m.BackMenuCommand);
		shows(m.menu);

		// This socket is bound but nothing answers on it, so the request waits and Stop can be
		// pressed while the connect screen shows.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			option(0, 0, "http://127.0.0.1:" + silent.getLocalPort() + "/");
			account("alice", "Secret");
			m.input.setString("0901234567");
			act(m.sendCommand);
			shows(m.connectForm);
			act(m.stopCommand);
			shows(m.inputForm);
		}
		// After the socket closes, the request that was waiting ends on the Error screen, with Now
		// set to "er".
		await(() -> "Error".equals(m.display.getCurrent().getTitle()) && "er".equals(m.Now));
		act(m.backCommand);
		shows(m.inputForm);
		act(m.backCommand);
		shows(m.vtlist);
		option(0, 0, server);
	}

	@Test
	public void job12ZExitEndsTheMIDlet() throws Exception {
		act(m.BackMenuCommand);
		act(m.exitCommand);
		// Once exit has run, the emulator no longer reports this MIDlet as the current one.
		await(() -> MIDletBridge.getCurrentMIDlet() != m);
	}
}
