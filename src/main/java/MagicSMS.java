/*
 * Keeps saved logins for eight SMS services, lets the user pick one, write a message and hand the
 * request to a FetcherGSMS that posts it to a server the user can choose. All settings and
 * accounts live in String fields that the constructor loads from a Preferences store, and every
 * change is written back with put() followed by save(). refresh() rebuilds every Command, the main
 * menu and the eight account lists from those strings, so anything that changes language or
 * accounts calls it before showing a list. The field Now names the screen on show and service
 * names the active service ("1" to "8"), and commandAction reads both to decide what a key press
 * means. The screens run from the main menu to an account list (sv1..sv8) to the message form
 * (inputsms), then to the connect form while a request runs, with captcha, error and option
 * screens branching off.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * The single MIDlet class is its own CommandListener for every screen and the ItemStateListener of
 * the message form, so one commandAction handles all keys.
 */
public class MagicSMS extends MIDlet implements CommandListener, ItemStateListener, Runnable {
	String ver="20101001";
	String server;
	String data;
	String str;
	String magicSMSacc;
	String magicSMSpass;
	String laststatus;
	String recp;
	/**
	 * ntv picks the label language: "1" gives English texts and any other value gives Vietnamese.
	 * defaultserver is used only when no "Server" preference is stored.
	 */
	String ntv,defaultserver="https://2.magicinfo.example/";
	String ed=null;
	/**
	 * Screen tag read by commandAction: "Main", "sv1".."sv8" for the account lists, "sms", "p",
	 * "captcha", "add", "edit", "editsign", "option" and "er" for the error screen.
	 */
	String Now=null;
	/**
	 * Set by errorMessage, so Back from the error screen can tell whether it came from the
	 * add-account form.
	 */
	String nowBeforeError;
	String isbb;
	/**
	 * p1..p10 hold the last ten recipients, newest in p1. An unused slot holds "0", which inputp
	 * hides by showing only entries longer than one character.
	 */
	String p1;
	String p2;
	String p3;
	String p4;
	String p5;
	String p6;
	String p7;
	String p8;
	String p9;
	String p10;
	/**
	 * Session value sent with each request as "&cookies=". It starts from the stored lastcookie
	 * and is reset to "" whenever an account is picked from a list.
	 */
	String cookie=null;
	String lastcookie;
	String scaptcha;
	String dur;
	/**
	 * sig "0" puts the signature into each new message automatically; sig "1" offers an Insert
	 * signature command instead. sign holds the signature text itself.
	 */
	String sig;
	String sign;
	/**
	 * Service code of the active list: "1" VinaPhone, "2" MobiFone, "3" DailyInfo, "4" LoveForHT,
	 * "5" AloFun, "6" SMS.VN, "7" Viettel, "8" GenQ, as set by sv1..sv8.
	 */
	String service;
	String lastacc,lastpass,lastservice;
	/**
	 * money "0" marks free and "1" marks paid sending. momenu "0" shows the paid/free toggle on
	 * the Viettel message form.
	 */
	String money;
	String momenu;
	int dr;
	/**
	 * Character limit of the message field. It depends on the service and on paid/free mode and
	 * also drives the counter in wcount.
	 */
	int max;
	List gqlist =null;
	List vtlist =null;
	List vnlist =null;
	List mblist =null;
	List dllist =null;
	List allist =null;
	List lflist =null;
	List svnlist =null;
	/**
	 * Each pair is a slash-terminated list such as "anna/bob/" with a matching password list
	 * "p1/p2/". The i-th name pairs with the i-th password, so both strings must always gain or
	 * lose entries together.
	 */
	String vt,vtp,mb,mbp,vn,vnp,lf,lfp,dl,dlp,svn,svnp,al,alp,gq,gqp;
	urlencode _urlencode = new urlencode();
	Display display = null;
	List menu = null;
	Form ResultForm = null;
	Form inputForm = null;
	Form connectForm = null;
	Form captchaform = null;
	private ChoiceGroup signtype = null;
	private ChoiceGroup Money = null;
	private List linumbers = null;
	private ChoiceGroup cgserver = null;
	private ChoiceGroup cglang = null;
	private ChoiceGroup vibra = null;
	Preferences mPreferences = null;
	DecomposeUnicode _converter = new DecomposeUnicode();
	StringSpliter _split = new StringSpliter();
	/**
	 * Split copies of the strings above. Index i of a list's selection indexes both the accounts
	 * and passwords array of that service.
	 */
	String vtAccounts[];
	String vtPasswords[];
	String vnAccounts[];
	String vnPasswords[];
	String mbAccounts[];
	String mbPasswords[];
	String dlAccounts[];
	String dlPasswords[];
	String lfAccounts[];
	String lfPasswords[];
	String alAccounts[];
	String alPasswords[];
	String svnAccounts[];
	String svnPasswords[];
	String gqAccounts[];
	String gqPasswords[];

	Image im;

	public StringItem messageLabel;
	public StringItem statusLabel;
	public StringItem messageConnectLabel;
	public StringItem smsType;

	TextField input = null;
	TextField acode = null;
	TextField captcha = null;

	Command checkCommand;
	Command pCommand;

	Command BackMenuCommand;
	Command backCommand;
	Command sendCommand;
	Command stopCommand;
	Command saveCommand;
	Command exitCommand;
	Command aboutCommand;
	Command clearCommand;
	Command optCommand;
	Command signCommand;
	Command insertCommand;
	Command editCommand;
	Command delCmd;
	Command paidCommand;
	Command unpaidCommand;
	Command AddCmd;
	Command savesign;
	Command saveoption;

	/**
	 * Reads every preference and replaces each missing key (get returned null) with its default,
	 * then calls refresh() so all commands and lists exist before startApp shows anything.
	 */
	public MagicSMS() {
		// A RecordStoreException from opening the store is swallowed here, and the following get
		// calls then run against whatever mPreferences holds.
		try {
			mPreferences = new Preferences("preferences");
		} catch (RecordStoreException rse) {
		}

		server = mPreferences.get("Server");
		if (server == null)
			server = defaultserver;

		laststatus = mPreferences.get("laststatus");
		if (laststatus == null)
			laststatus = "";

		sign = mPreferences.get("sign");
		if (sign == null)
			sign = "";

		money = mPreferences.get("money");
		if (money == null)
			money = "0";

		momenu = mPreferences.get("momenu");
		if (momenu == null)
			momenu = "0";//enable menu paid
		
		lastacc = mPreferences.get("lastacc");
		if (lastacc == null)
			lastacc = "N/A";

		lastpass = mPreferences.get("lastpass");
		if (lastpass == null)
			lastpass = "N/A";

		lastservice = mPreferences.get("lastservice");
		// With no account used before, the service defaults to "7", the Viettel list.
		if (lastservice == null)
			lastservice = "7";

		vt = mPreferences.get("vt");
		if (vt == null)
			vt = "";

		vtp = mPreferences.get("vtp");
		if (vtp == null)
			vtp = "";

		vn = mPreferences.get("vn");
		if (vn == null)
			vn = "";

		vnp = mPreferences.get("vnp");
		if (vnp == null)
			vnp = "";

		mb = mPreferences.get("mb");
		if (mb == null)
			mb = "";

		mbp = mPreferences.get("mbp");
		if (mbp == null)
			mbp = "";

		dl = mPreferences.get("dl");
		if (dl == null)
			dl = "";

		dlp = mPreferences.get("dlp");
		if (dlp == null)
			dlp = "";

		lf = mPreferences.get("lf");
		if (lf == null)
			lf = "";

		lfp = mPreferences.get("lfp");
		if (lfp == null)
			lfp = "";

		al = mPreferences.get("al");
		if (al == null)
			al = "";

		alp = mPreferences.get("alp");
		if (alp == null)
			alp = "";

		svn = mPreferences.get("svn");
		if (svn == null)
			svn = "";

		svnp = mPreferences.get("svnp");
		if (svnp == null)
			svnp = "";

		gq = mPreferences.get("gq");
		if (gq == null)
			gq = "";

		gqp = mPreferences.get("gqp");
		if (gqp == null)
			gqp = "";

		// A missing sig defaults to "0" (automatic signature); any stored value is kept as read.
		sig = mPreferences.get("sig");
		if (sig == null) {
			sig = "0"; //off
		}
		else {
			if(sig == "1"){
			sig = "1"; //on
			}
		}
		ntv = mPreferences.get("ntv");
		if (ntv == null)
			ntv = "1";
		isbb = mPreferences.get("isbb");
		if (isbb == null)
			isbb = "0";
		p1 = mPreferences.get("p1");
		if (p1 == null)
			p1 = "0";
		p2 = mPreferences.get("p2");
		if (p2 == null)
			p2 = "0";
		p3 = mPreferences.get("p3");
		if (p3 == null)
			p3 = "0";
		p4 = mPreferences.get("p4");
		if (p4 == null)
			p4 = "0";
		p5 = mPreferences.get("p5");
		if (p5 == null)
			p5 = "0";
		p6 = mPreferences.get("p6");
		if (p6 == null)
			p6 = "0";
		p7 = mPreferences.get("p7");
		if (p7 == null)
			p7 = "0";
		p8 = mPreferences.get("p8");
		if (p8 == null)
			p8 = "0";
		p9 = mPreferences.get("p9");
		if (p9 == null)
			p9 = "0";
		p10 = mPreferences.get("p10");
		if (p10 == null)
			p10 = "0";
		// vibrate() works out the duration from dur on each call, so the dr chosen here only
		// serves as the argument passed along.
		dur = mPreferences.get("dur");
		if (dur == null) {
			dur = "1";
			dr = 500;
		}else {
			if(dur =="2"){
			dur = "2";
			dr = 1000;
			}	else {
			dr = 0; //off
			}		
		}
				
		lastcookie = mPreferences.get("lastcookie");
		if (lastcookie == null)
			lastcookie = "";
		// The session value from the last run is reused until an account is picked, which clears
		// it.
		cookie = lastcookie;

		refresh();
	}

	/**
	 * display is null only on the first start, so resuming after pauseApp leaves the current
	 * screen as it was and does not jump back to the menu.
	 */
	public void startApp() throws MIDletStateChangeException {
		if (display == null) {
			refresh();

			display = Display.getDisplay(this);
			mainMenu();

		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
    /**
     * Ignores its argument and maps dur to a length: "1" gives 500 ms, "2" gives 1000 ms and
     * anything else gives 0, so with dur "0" the call vibrates for 0 ms.
     */
    public void vibrate(int dr){
	if (dur.equals("1")) {
			dr = 500;
		}else{
			if(dur.equals("2")){
			dr = 1000;
			}	else{
			dr = 0; //off
			}	
		}
	display.vibrate(dr);
}

	/**
	 * Recreates every Command in the language chosen by ntv and rebuilds all lists and the connect
	 * and result forms. Lists made here start with no previous selection, so callers must show the
	 * new list objects rather than old ones.
	 */
	public void refresh() {
		if (ntv.equals("1")) {
			// international
			BackMenuCommand = new Command("Main Menu", Command.EXIT, 5);
			backCommand = new Command("Back", Command.EXIT, 5);
			sendCommand = new Command("Send", Command.OK, 1);
			stopCommand = new Command("Stop", Command.EXIT, 1);
			saveCommand = new Command("Save", Command.SCREEN, 1);
			aboutCommand = new Command("About", Command.SCREEN, 5);
			exitCommand = new Command("Exit", Command.EXIT, 6);
			checkCommand = new Command("Check Account", Command.SCREEN, 2);
			pCommand = new Command("Used Numbers", Command.SCREEN, 3);
			editCommand = new Command("Edit Account", Command.SCREEN, 3);
			signCommand = new Command("Edit signature", Command.SCREEN, 4);
			insertCommand = new Command("Insert signature", Command.SCREEN, 4);
			clearCommand = new Command("Clear Field", Command.OK, 4);
			optCommand = new Command("Option", Command.SCREEN, 3);
			paidCommand = new Command("Paid SMS", Command.OK, 6);
			unpaidCommand = new Command("Free SMS", Command.OK, 6);
			AddCmd = new Command("Add Account", Command.SCREEN, 2);
			delCmd = new Command("Delete all accounts", Command.SCREEN, 4);
			savesign = new Command("Save Signature", Command.OK, 1);
			saveoption = new Command("Save Option", Command.OK, 1);
		} else {
			// vietnamese
			BackMenuCommand = new Command("Ve Menu", Command.EXIT, 5);
			backCommand = new Command("Tro lai", Command.EXIT, 5);
			sendCommand = new Command("Gui", Command.OK, 1);
			stopCommand = new Command("Dung", Command.EXIT, 1);
			saveCommand = new Command("Luu", Command.SCREEN, 1);
			aboutCommand = new Command("Thong tin", Command.SCREEN, 5);
			exitCommand = new Command("Thoat", Command.EXIT, 6);
			pCommand = new Command("So da gui", Command.SCREEN, 3);
			checkCommand = new Command("Kiem tra tai khoan", Command.SCREEN, 2);
			editCommand = new Command("Sua tai khoan", Command.SCREEN, 3);
			signCommand = new Command("Suu chu ky", Command.SCREEN, 4);
			insertCommand = new Command("Chen chu ky", Command.SCREEN, 4);
			clearCommand = new Command("Xoa noi dung", Command.OK, 4);
			optCommand = new Command("Tuy chon", Command.SCREEN, 3);
			paidCommand = new Command("Tra Tien", Command.OK, 6);
			unpaidCommand = new Command("Mien phi", Command.OK, 6);
			AddCmd = new Command("Them", Command.SCREEN, 2);
			delCmd = new Command("Xoa het tai khoan", Command.SCREEN, 4);
			savesign = new Command("Luu chu ky", Command.OK, 1);
			saveoption = new Command("Luu tuy chon", Command.OK, 1);
		}

		// menu
		menu = new List("Magic SMS", List.IMPLICIT);
		menu.append("Magic SMS", null);
		menu.append("Viettel", null);
		menu.append("VinaPhone", null);
		menu.append("MobiFone", null);
		menu.append("DailyInfo", null);
		menu.append("LoveForHT", null);
		menu.append("AloFun", null);
		menu.append("SMS.VN", null);
		menu.append("GenQ", null);
		menu.addCommand(optCommand);
		menu.addCommand(signCommand);
		menu.addCommand(aboutCommand);
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);


		// Account names are lowercased for display, while passwords are split as stored, so the
		// two arrays stay the same length and aligned by index.
		vtAccounts = _split.split('/', vt.toLowerCase());
		vtPasswords = _split.split('/', vtp);
		vtlist = new List("Viettel", List.IMPLICIT, vtAccounts, null);
		vtlist.addCommand(AddCmd);
		vtlist.addCommand(editCommand);
		vtlist.addCommand(delCmd);
		vtlist.addCommand(BackMenuCommand);
		vtlist.setCommandListener(this);

		vnAccounts = _split.split('/', vn.toLowerCase());
		vnPasswords = _split.split('/', vnp);
		vnlist = new List("VinaPhone", List.IMPLICIT, vnAccounts, null);
		vnlist.addCommand(AddCmd);
		vnlist.addCommand(editCommand);
		vnlist.addCommand(delCmd);
		vnlist.addCommand(BackMenuCommand);
		vnlist.setCommandListener(this);

		mbAccounts = _split.split('/', mb.toLowerCase());
		mbPasswords = _split.split('/', mbp);
		mblist = new List("MobiFone", List.IMPLICIT, mbAccounts, null);
		mblist.addCommand(AddCmd);
		mblist.addCommand(editCommand);
		mblist.addCommand(delCmd);
		mblist.addCommand(BackMenuCommand);
		mblist.setCommandListener(this);

		dlAccounts = _split.split('/', dl.toLowerCase());
		dlPasswords = _split.split('/', dlp);
		dllist = new List("DailyInfo", List.IMPLICIT, dlAccounts, null);
		dllist.addCommand(AddCmd);
		dllist.addCommand(editCommand);
		dllist.addCommand(delCmd);
		dllist.addCommand(BackMenuCommand);
		dllist.setCommandListener(this);

		lfAccounts = _split.split('/', lf.toLowerCase());
		lfPasswords = _split.split('/', lfp);
		lflist = new List("LoveForHT", List.IMPLICIT, lfAccounts, null);
		lflist.addCommand(AddCmd);
		lflist.addCommand(editCommand);
		lflist.addCommand(delCmd);
		lflist.addCommand(BackMenuCommand);
		lflist.setCommandListener(this);

		alAccounts = _split.split('/', al.toLowerCase());
		alPasswords = _split.split('/', alp);
		allist = new List("AloFun", List.IMPLICIT, alAccounts, null);
		allist.addCommand(AddCmd);
		allist.addCommand(editCommand);
		allist.addCommand(delCmd);
		allist.addCommand(BackMenuCommand);
		allist.setCommandListener(this);

		svnAccounts = _split.split('/', svn.toLowerCase());
		svnPasswords = _split.split('/', svnp);
		svnlist = new List("SMS.VN", List.IMPLICIT, svnAccounts, null);
		svnlist.addCommand(AddCmd);
		svnlist.addCommand(editCommand);
		svnlist.addCommand(delCmd);
		svnlist.addCommand(BackMenuCommand);
		svnlist.setCommandListener(this);

		gqAccounts = _split.split('/', gq.toLowerCase());
		gqPasswords = _split.split('/', gqp);
		gqlist = new List("GenQ", List.IMPLICIT, gqAccounts, null);
		gqlist.addCommand(AddCmd);
		gqlist.addCommand(editCommand);
		gqlist.addCommand(delCmd);
		gqlist.addCommand(BackMenuCommand);
		gqlist.setCommandListener(this);
		// connectForm
		connectForm = new Form("");
		if (ntv.equals("1")) {
			connectForm.setTitle("Connecting...");
		} else {
			connectForm.setTitle("Dang ket noi...");
		}
		messageConnectLabel = new StringItem(null, "");
		connectForm.append(messageConnectLabel);
		connectForm.addCommand(stopCommand);
		connectForm.setCommandListener(this);

		// ResultForm
		ResultForm = new Form("");
		if (ntv.equals("1")) {
			ResultForm.setTitle("Result");
		} else {
			ResultForm.setTitle("Ket qua");
		}
		messageLabel = new StringItem(null, null);
		ResultForm.append(messageLabel);
		ResultForm.addCommand(backCommand);
		ResultForm.setCommandListener(this);
	}

	// main menu
	void mainMenu() {

		refresh();
		release();
		display = Display.getDisplay(this);
		display.setCurrent(menu);
		Now="Main";
	}

	/**
	 * Builds a blank account form. The caller sets Now to "add" afterward, so Save then reaches
	 * save().
	 */
	public void add() {
		inputForm = new Form("Add Account");
		input = new TextField("User Name:", "", 20, TextField.URL);
		acode = new TextField("Password:", "", 20, TextField.PASSWORD);
		inputForm.addCommand(backCommand);
		inputForm.addCommand(saveCommand);
		inputForm.append(input);
		inputForm.append(acode);
		inputForm.setCommandListener(this);
		display.setCurrent(inputForm);
	}

	/**
	 * Empties both account and password strings for the list on show, saves, and shows the rebuilt
	 * empty list. Each svN() call sets Now to its own tag, so at most one branch below matches.
	 */
	public void deleteAll() {
		if(Now.equals("sv1")){
		vn ="";
		vnp="";
		mPreferences.put("vn",vn);
		mPreferences.put("vnp",vnp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv1();
		}
		if(Now.equals("sv2")){
		mb ="";
		mbp="";
		mPreferences.put("mb",mb);
		mPreferences.put("mbp",mbp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv2();
		}
		if(Now.equals("sv3")){
		dl ="";
		dlp="";
		mPreferences.put("dl",dl);
		mPreferences.put("dlp",dlp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv3();
		}
		if(Now.equals("sv4")){
		lf ="";
		lfp="";
		mPreferences.put("lf",lf);
		mPreferences.put("lfp",lfp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv4();
		}
		if(Now.equals("sv5")){
		al ="";
		alp="";
		mPreferences.put("al",al);
		mPreferences.put("alp",alp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv5();
		}
		if(Now.equals("sv6")){
		svn ="";
		svnp="";
		mPreferences.put("svn",svn);
		mPreferences.put("svnp",svnp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv6();
		}
		if(Now.equals("sv7")){
		vt ="";
		vtp="";
		mPreferences.put("vt",vt);
		mPreferences.put("vtp",vtp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv7();
		}
		if(Now.equals("sv8")){
		gq ="";
		gqp="";
		mPreferences.put("gq",gq);
		mPreferences.put("gqp",gqp);
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
		refresh();
		sv8();
		}

}
	/**
	 * Only changes to the message field update the character counter; changes to the recipient
	 * field do nothing.
	 */
	public void itemStateChanged(Item item) {
		if (item == acode) {
			wcount();
		}
	}

	/**
	 * Shows how many characters are left. For example, with max 160 and 25 typed the label reads
	 * "SMS(135/160):".
	 */
	private void wcount() {
		int smsleng = acode.getString().length();
		int remain = max - smsleng;
		acode.setLabel("SMS(" + remain + "/" + max + "):");
	}

	/**
	 * Saves the account, password and service just picked, so main-menu item 0 (loadlast) can open
	 * the same account on the next run.
	 */
	private void savelast() {
		mPreferences.put("lastacc", magicSMSacc);
		lastacc = magicSMSacc;
		mPreferences.put("lastpass", magicSMSpass);
		lastpass = magicSMSpass;
		mPreferences.put("lastservice", service);
		lastservice = service;
		try {
			mPreferences.save();
		} catch (RecordStoreException rse) {
		}
	}

	/**
	 * Restores the last account and works out max for its service. For services "5" and "6" the
	 * limit shrinks by the account name length, for example "abc" gives 157 for "5" and 122 for
	 * "6". These match the values useacc computes, since 160 - 3 - 35 is also 122.
	 */
	public void loadlast() {
		magicSMSacc = lastacc;
		magicSMSpass = lastpass;
		service = lastservice;
		//set max
		if(service.equals("1")){
		max=100;
		}else{
		 if(service.equals("2")){
		max = 135;
		
		}else{
		 if(service.equals("3")){
		max = 130;			
		
		}else{
		 if(service.equals("4")){
		max = 140;	
		
		}else{
		 if(service.equals("5")){
		max = 160-magicSMSacc.length();			
		
		}else{
		 if(service.equals("6")){
		max = 125-magicSMSacc.length();		
		
		}else{
		 if(service.equals("7")){
		max = 160;				
		
		}else{
		 if(service.equals("8")){
		max = 160;	
		
		}
		}
		}
		}
		}
		}
		}
		}
		//end max
	}

	/**
	 * Appends the typed name and password, each followed by "/", to the current service's pair of
	 * strings, saves them and reshows that list. Either field being empty shows an error and
	 * changes nothing.
	 */
	public void save() {//ADD Account
		if(service.equals("1")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				// The name is stored exactly as typed; the list lowercases it only for display.
				mPreferences.put("vn", vn + input.getString() + "/");
				vn = vn + input.getString() + "/";
				mPreferences.put("vnp", vnp + acode.getString() + "/");
				vnp = vnp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				vnAccounts = _split.split('/', vn.toLowerCase());
				vnPasswords = _split.split('/', vnp);
				sv1();
				
		}}else{
		if(service.equals("2")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("mb", mb + input.getString() + "/");
				mb = mb + input.getString() + "/";
				mPreferences.put("mbp", mbp + acode.getString() + "/");
				mbp = mbp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				mbAccounts = _split.split('/', mb.toLowerCase());
				mbPasswords = _split.split('/', mbp);
				sv2();
				
		}}else{
		if(service.equals("3")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("dl", dl + input.getString() + "/");
				dl = dl + input.getString() + "/";
				mPreferences.put("dlp", dlp + acode.getString() + "/");
				dlp = dlp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				dlAccounts = _split.split('/', dl.toLowerCase());
				dlPasswords = _split.split('/', dlp);
				sv3();
				
		}}else{
		if(service.equals("4")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("lf", lf + input.getString() + "/");
				lf = lf + input.getString() + "/";
				mPreferences.put("lfp", lfp + acode.getString() + "/");
				lfp = lfp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				lfAccounts = _split.split('/', lf.toLowerCase());
				lfPasswords = _split.split('/', lfp);
				sv4();
		}}else{
		if(service.equals("5")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("al", al + input.getString() + "/");
				al = al + input.getString() + "/";
				mPreferences.put("alp", alp + acode.getString() + "/");
				alp = alp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				alAccounts = _split.split('/', al.toLowerCase());
				alPasswords = _split.split('/', alp);
				sv5();
		}}else{
		if(service.equals("6")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("svn", svn + input.getString() + "/");
				svn = svn + input.getString() + "/";
				mPreferences.put("svnp", svnp + acode.getString() + "/");
				svnp = svnp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				svnAccounts = _split.split('/', svn.toLowerCase());
				svnPasswords = _split.split('/', svnp);
				sv6();
		}}else{
		if(service.equals("7")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("vt", vt + input.getString() + "/");
				vt = vt + input.getString() + "/";
				mPreferences.put("vtp", vtp + acode.getString() + "/");
				vtp = vtp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				vtAccounts = _split.split('/', vt.toLowerCase());
				vtPasswords = _split.split('/', vtp);
				sv7();
				

		}}else{
		if(service.equals("8")){	
		if ("".equals(input.getString()) | "".equals(acode.getString())
					| input.getString() == null | acode.getString() == null) {
				errorMessage("Invalid Account or Password.");
			} else {
				mPreferences.put("gq", gq + input.getString() + "/");
				gq = gq + input.getString() + "/";
				mPreferences.put("gqp", gqp + acode.getString() + "/");
				gqp = gqp + acode.getString() + "/";
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				gqAccounts = _split.split('/', gq.toLowerCase());
				gqPasswords = _split.split('/', gqp);
				sv8();}
					
		}}}}}}}}
		
	}
	
	/**
	 * Writes the edited name and password into the selected slot of the current service's arrays,
	 * joins the arrays back into slash-terminated strings and saves them. The account arrays were
	 * lowercased by split, so the names of every entry are written back lowercased.
	 */
	public void save2() {//Edit Account
		String accounts = "";
		String passwords = "";
		if(service.equals("1")){
		int selected = vnlist.getSelectedIndex();
				for (int idx = 0; idx <= (vnlist.size() - 2); idx++) {
					vnAccounts [selected]=input.getString();
					vnPasswords [selected]=acode.getString();
					accounts = accounts + vnAccounts[idx] + '/';
					passwords = passwords + vnPasswords[idx] + '/';
				}
				vn = accounts;
				vnp = passwords;
				mPreferences.put("vn", vn);
				mPreferences.put("vnp", vnp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				vnAccounts = _split.split('/', vn.toLowerCase());
				vnPasswords = _split.split('/', vnp);
				sv1();
		}else{
		if(service.equals("2")){
		int selected = mblist.getSelectedIndex();
				for (int idx = 0; idx <= (mblist.size() - 2); idx++) {
					mbAccounts [selected]=input.getString();
					mbPasswords [selected]=acode.getString();
					accounts = accounts + mbAccounts[idx] + '/';
					passwords = passwords + mbPasswords[idx] + '/';
				}
				mb = accounts;
				mbp = passwords;
				mPreferences.put("mb", mb);
				mPreferences.put("mbp", mbp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				mbAccounts = _split.split('/', mb.toLowerCase());
				mbPasswords = _split.split('/', mbp);
				sv2();
		}else{
		if(service.equals("3")){
		int selected = dllist.getSelectedIndex();
				for (int idx = 0; idx <= (dllist.size() - 2); idx++) {
					dlAccounts[selected]=input.getString();
					dlPasswords[selected]=acode.getString();
					accounts = accounts + dlAccounts[idx] + '/';
					passwords = passwords + dlPasswords[idx] + '/';
				}
				dl = accounts;
				dlp = passwords;
				mPreferences.put("dl", dl);
				mPreferences.put("dlp", dlp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				dlAccounts = _split.split('/', dl.toLowerCase());
				dlPasswords = _split.split('/', dlp);
				sv3();
		}else{
		if(service.equals("4")){
		int selected = lflist.getSelectedIndex();
				for (int idx = 0; idx <= (lflist.size() - 2); idx++) {
					lfAccounts[selected]=input.getString();
					lfPasswords[selected]=acode.getString();
					accounts = accounts + lfAccounts[idx] + '/';
					passwords = passwords + lfPasswords[idx] + '/';
				}
				lf = accounts;
				lfp = passwords;
				mPreferences.put("lf", lf);
				mPreferences.put("lfp", lfp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				lfAccounts = _split.split('/', lf.toLowerCase());
				lfPasswords = _split.split('/', lfp);
				sv4();
		}else{
		if(service.equals("5")){
		int selected = allist.getSelectedIndex();
				for (int idx = 0; idx <= (allist.size() - 2); idx++) {
					alAccounts[selected]=input.getString();
					alPasswords[selected]=acode.getString();
					accounts = accounts + alAccounts[idx] + '/';
					passwords = passwords + alPasswords[idx] + '/';
				}
				al = accounts;
				alp = passwords;
				mPreferences.put("al", al);
				mPreferences.put("alp", alp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				alAccounts = _split.split('/', al.toLowerCase());
				alPasswords = _split.split('/', alp);
				sv5();
		}else{
		if(service.equals("6")){
		int selected = svnlist.getSelectedIndex();
				for (int idx = 0; idx <= (svnlist.size() - 2); idx++) {
					svnAccounts[selected]=input.getString();
					svnPasswords[selected]=acode.getString();
					accounts = accounts + svnAccounts[idx] + '/';
					passwords = passwords + svnPasswords[idx] + '/';
				}
				svn = accounts;
				svnp = passwords;
				mPreferences.put("svn", svn);
				mPreferences.put("svnp", svnp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				svnAccounts = _split.split('/', svn.toLowerCase());
				svnPasswords = _split.split('/', svnp);
				sv6();
		}else{
		if(service.equals("7")){
		int selected = vtlist.getSelectedIndex();
				for (int idx = 0; idx <= (vtlist.size() - 2); idx++) {
					vtAccounts[selected]=input.getString();
					vtPasswords[selected]=acode.getString();
					accounts = accounts + vtAccounts[idx] + '/';
					passwords = passwords + vtPasswords[idx] + '/';
				}
				vt = accounts;
				vtp = passwords;
				mPreferences.put("vt", vt);
				mPreferences.put("vtp", vtp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				vtAccounts = _split.split('/', vt.toLowerCase());
				vtPasswords = _split.split('/', vtp);
				sv7();
		}else{
		if(service.equals("8")){
		int selected = gqlist.getSelectedIndex();
				for (int idx = 0; idx <= (gqlist.size() - 2); idx++) {
					gqAccounts[selected]=input.getString();
					gqPasswords[selected]=acode.getString();
					accounts = accounts + gqAccounts[idx] + '/';
					passwords = passwords + gqPasswords[idx] + '/';
				}
				gq = accounts;
				gqp = passwords;
				mPreferences.put("gq", gq);
				mPreferences.put("gqp", gqp);
				try {
					mPreferences.save();
				} catch (RecordStoreException rse) {
				}
				gqAccounts = _split.split('/', gq.toLowerCase());
				gqPasswords = _split.split('/', gqp);
				sv8();}}}}}}}}
	}

	/**
	 * Builds the message screen for the active account: a recipient field, a message field limited
	 * to max characters, the last status report and, for Viettel, the paid/free type. Now becomes
	 * "sms", which lets Send, Check and Back act on this form.
	 */
	public void inputsms() {//Send SMS
		inputForm = new Form("");
		statusLabel = new StringItem("", laststatus);
		smsType = new StringItem("",""); 
		input = new TextField("", "", 20, TextField.PHONENUMBER);
		if(ntv.equals("1")){// Set Labels
		input.setLabel("Recipient:");
		statusLabel.setLabel("Last report:");
		smsType.setLabel("SMS type:");
		if (money.equals("0")) {
			smsType.setText("Free SMS");
		} else {
			smsType.setText("Paid SMS");
		}
		}else{
		input.setLabel("Nguoi nhan:");
		statusLabel.setLabel("Thong bao:");
		smsType.setLabel("Loai tin nhan:");
		if (money.equals("0")) {
			smsType.setText("Mien phi");
		} else {
			smsType.setText("Tra Tien");
		}
		}//end label
		// In automatic mode the signature goes in only when it is shorter than max. For example, a
		// 20-character signature with max 160 starts the field as a newline plus the signature, 21
		// characters.
		if (sig.equals("0") && sign.length() != 0 && sign.length() < max) {
			acode = new TextField("", "\n" + sign, max, TextField.ANY);
		} else {
			acode = new TextField("", "", max, TextField.ANY);
		}
		// The counter label is set once by hand here, because the listener only fires on user
		// edits.
		this.itemStateChanged(acode);
		inputForm.setTitle(magicSMSacc);
		inputForm.addCommand(clearCommand);
		inputForm.addCommand(backCommand);
		inputForm.addCommand(pCommand);
		inputForm.addCommand(checkCommand);
		inputForm.addCommand(sendCommand);
		if (sig.equals("1") && sign.length() != 0) {
			inputForm.addCommand(insertCommand);
		}	
		// The paid/free toggle appears only for service "7" with the paid menu enabled, and offers
		// whichever mode is not active now.
		if (momenu.equals("0")){
			if (service.equals("7")) {
			if (money.equals("0")) {
			inputForm.addCommand(paidCommand);
			} else {
			inputForm.addCommand(unpaidCommand);}
		}}
		inputForm.setCommandListener(this);
		inputForm.setItemStateListener(this);
		inputForm.append(input);
		inputForm.append(acode);
		if (service.equals("7")){
		inputForm.append("=======");
		inputForm.append(smsType);}
		inputForm.append("=======");
		inputForm.append(statusLabel);
		display.setCurrent(inputForm);
		Now="sms";
	}

	/**
	 * Lists the stored recent recipients, skipping slots of length 0 or 1 such as the default "0".
	 * Picking one is handled in commandAction while Now is "p".
	 */
	public void inputp() {//Last numbers
		linumbers = new List("Numbers:", List.IMPLICIT);
		if (p1.length() > 1) {
			linumbers.append(p1, null);
		}
		if (p2.length() > 1) {
			linumbers.append(p2, null);
		}
		if (p3.length() > 1) {
			linumbers.append(p3, null);
		}
		if (p4.length() > 1) {
			linumbers.append(p4, null);
		}
		if (p5.length() > 1) {
			linumbers.append(p5, null);
		}
		if (p6.length() > 1) {
			linumbers.append(p6, null);
		}
		if (p7.length() > 1) {
			linumbers.append(p7, null);
		}
		if (p8.length() > 1) {
			linumbers.append(p8, null);
		}
		if (p9.length() > 1) {
			linumbers.append(p9, null);
		}
		if (p10.length() > 1) {
			linumbers.append(p10, null);
		}
		linumbers.addCommand(backCommand);
		linumbers.setCommandListener(this);
		display.setCurrent(linumbers);
		Now="p";
	}

	/**
	 * Puts a recipient at the top of the recent list. When it already equals p1 nothing moves;
	 * otherwise each slot moves down one and p10 is lost. For example, sending to B with list
	 * A,C,... gives B,A,C,... A match further down the list is not removed, so it can appear
	 * twice.
	 */
	public void savep(String number) {//Move numbers
		if (number.length() > 0) {
			if (number.equals(p1)) {
				mPreferences.put("p1", number);
				p1 = number;
			} else {
				mPreferences.put("p10", p9);
				p10 = p9;
				mPreferences.put("p9", p8);
				p9 = p8;
				mPreferences.put("p8", p7);
				p8 = p7;
				mPreferences.put("p7", p6);
				p7 = p6;
				mPreferences.put("p6", p5);
				p6 = p5;
				mPreferences.put("p5", p4);
				p5 = p4;
				mPreferences.put("p4", p3);
				p4 = p3;
				mPreferences.put("p3", p2);
				p3 = p2;
				mPreferences.put("p2", p1);
				p2 = p1;
				mPreferences.put("p1", number);
				p1 = number;
			}
			try {
				mPreferences.save();
			} catch (RecordStoreException rse) {
			}
		}
	}

	/**
	 * Paid mode raises the limit to 160 characters and free mode lowers it to 135. Both are
	 * followed by inputsms so the message field is rebuilt with the new limit.
	 */
	public void paid() {
		max = 160;
		money = "1";
	}

	public void unpaid() {
		max = 135;
		money = "0";
	}
	
	/**
	 * Takes the selected entry of the list named by Now. If the name is null or the password empty
	 * it just reshows the list. Otherwise it makes that entry the active account, clears the
	 * session cookie and opens the message form. savelast() runs in both cases.
	 */
	public void useacc(){
		if(Now.equals("sv7")){
		if(vtAccounts[vtlist.getSelectedIndex()] == null |
						"".equals(vtPasswords[vtlist.getSelectedIndex()])){
						sv7();
		}else{
		magicSMSacc = vtAccounts[vtlist.getSelectedIndex()];
					magicSMSpass = vtPasswords[vtlist.getSelectedIndex()];
					cookie = "";
					sms();
		}}else{
		if(Now.equals("sv1")){
		if(vnAccounts[vnlist.getSelectedIndex()] == null |
						"".equals(vnPasswords[vnlist.getSelectedIndex()])){
						sv1();
		}else{
		magicSMSacc = vnAccounts[vnlist.getSelectedIndex()];
					magicSMSpass = vnPasswords[vnlist.getSelectedIndex()];
					cookie = "";
					sms();
		}}else{
		if(Now.equals("sv2")){
		if(mbAccounts[mblist.getSelectedIndex()] == null |
						"".equals(mbPasswords[mblist.getSelectedIndex()])){
						sv2();
		}else{
		magicSMSacc = mbAccounts[mblist.getSelectedIndex()];
					magicSMSpass = mbPasswords[mblist.getSelectedIndex()];
					cookie = "";
					sms();
		}}else{
		if(Now.equals("sv3")){
		if(dlAccounts[dllist.getSelectedIndex()] == null |
						"".equals(dlPasswords[dllist.getSelectedIndex()])){
						sv3();
		}else{
		magicSMSacc = dlAccounts[dllist.getSelectedIndex()];
					magicSMSpass = dlPasswords[dllist.getSelectedIndex()];
					cookie = "";
					sms();
		}}else{
		if(Now.equals("sv4")){
		if(lfAccounts[lflist.getSelectedIndex()] == null |
						"".equals(lfPasswords[lflist.getSelectedIndex()])){
						sv4();
		}else{
		magicSMSacc = lfAccounts[lflist.getSelectedIndex()];
					magicSMSpass = lfPasswords[lflist.getSelectedIndex()];
					cookie = "";
					sms();
		}}else{
		if(Now.equals("sv5")){
		if(alAccounts[allist.getSelectedIndex()] == null |
						"".equals(alPasswords[allist.getSelectedIndex()])){
						sv5();
		}else{
		magicSMSacc = alAccounts[allist.getSelectedIndex()];
					magicSMSpass = alPasswords[allist.getSelectedIndex()];
					cookie = "";
					// For this service the limit shrinks by the account name length, for example
					// "abcde" gives 155.
					max = 160-alAccounts[allist.getSelectedIndex()].length();
					sms();
		}}else{
		if(Now.equals("sv6")){
		if(svnAccounts[svnlist.getSelectedIndex()] == null |
						"".equals(svnPasswords[svnlist.getSelectedIndex()])){
						sv6();
		}else{
		magicSMSacc = svnAccounts[svnlist.getSelectedIndex()];
					magicSMSpass = svnPasswords[svnlist.getSelectedIndex()];
					cookie = "";
					// For example, a 4-character account name gives (160 - 4) - 35 = 121
					// characters.
					max = (160-svnAccounts[svnlist.getSelectedIndex()].length())-35;
					sms();
		}}else{
		if(Now.equals("sv8")){
		if(gqAccounts[gqlist.getSelectedIndex()] == null |
						"".equals(gqPasswords[gqlist.getSelectedIndex()])){
						sv8();
		}else{
		magicSMSacc = gqAccounts[gqlist.getSelectedIndex()];
					magicSMSpass = gqPasswords[gqlist.getSelectedIndex()];
					cookie = "";
					sms();
		}}}}}}}}}
		savelast();
	}

	/**
	 * Removes all text from the message field; the caller puts the signature back and updates the
	 * counter.
	 */
	public void clearContent() {
		acode.delete(0, acode.size());
	}

	/**
	 * Appends a newline and the signature only when it fits. With max 160 and a 20-character
	 * signature, a field of 139 characters passes (139 < 140) and grows to exactly 160.
	 */
	public void insertsign() {
		if (acode.size() < (max - sign.length())) {
			acode.insert("\n" + sign, acode.size());
		}
	}

	/**
	 * Opens the signature editor. Now "editsign" lets the savesign command save the text and
	 * return to the menu.
	 */
	public void editsign() {
		inputForm = new Form("");
		input = new TextField("", sign, 100, (TextField.ANY));
		if (ntv.equals("1")) {
			inputForm.setTitle("Edit Signature");
			input.setLabel("Your Signature:");
		} else {
			inputForm.setTitle("Sua chu ky");
			input.setLabel("Chu ky:");
		}
		inputForm.addCommand(BackMenuCommand);
		inputForm.addCommand(savesign);
		inputForm.append(input);
		inputForm.setCommandListener(this);
		display.setCurrent(inputForm);
		Now="editsign";
	}

	/**
	 * Fills the form with the name and password at the selected index of the active service's
	 * list. Save then reaches save2 because the caller sets Now to "edit".
	 */
	public void accedit() {
		inputForm = new Form("Edit accounts");
		input = new TextField("User Name:", "", 200, TextField.URL);
		acode = new TextField("Password:", "", 200, TextField.PASSWORD);
		if(service.equals("1")){
		input.setString(vnAccounts[vnlist.getSelectedIndex()]);
		acode.setString(vnPasswords[vnlist.getSelectedIndex()]);
		}else{
		if(service.equals("2")){
		input.setString(mbAccounts[mblist.getSelectedIndex()]);
		acode.setString(mbPasswords[mblist.getSelectedIndex()]);
		}else{
		if(service.equals("3")){
		input.setString(dlAccounts[dllist.getSelectedIndex()]);
		acode.setString(dlPasswords[dllist.getSelectedIndex()]);
		}else{
		if(service.equals("4")){
		input.setString(lfAccounts[lflist.getSelectedIndex()]);
		acode.setString(lfPasswords[lflist.getSelectedIndex()]);
		}else{
		if(service.equals("5")){
		input.setString(alAccounts[allist.getSelectedIndex()]);
		acode.setString(alPasswords[allist.getSelectedIndex()]);
		}else{
		if(service.equals("6")){
		input.setString(svnAccounts[svnlist.getSelectedIndex()]);
		acode.setString(svnPasswords[svnlist.getSelectedIndex()]);
		}else{
		if(service.equals("7")){
		input.setString(vtAccounts[vtlist.getSelectedIndex()]);
		acode.setString(vtPasswords[vtlist.getSelectedIndex()]);
		}else{
		if(service.equals("8")){
		input.setString(gqAccounts[gqlist.getSelectedIndex()]);
		acode.setString(gqPasswords[gqlist.getSelectedIndex()]);
		}}}}}}}}
		inputForm.addCommand(backCommand);
		inputForm.addCommand(saveCommand);
		inputForm.append(input);
		inputForm.append(acode);
		inputForm.setCommandListener(this);
		display.setCurrent(inputForm);
	}
	
	/**
	 * Each svN rebuilds the screens first so the list reflects the current strings, then sets
	 * service and Now. add, edit, delete and select all rely on those two values to know which
	 * account pair to use.
	 */
	public void sv1() {
		refresh();
		display.setCurrent(vnlist);
		service = "1";
		Now = "sv1";
	}
	
	public void sv2() {
		refresh();
		display.setCurrent(mblist);
		service = "2";
		Now="sv2";
	}
	
	public void sv3() {
		refresh();
		display.setCurrent(dllist);
		service = "3";
		Now="sv3";
	}
	
	public void sv4() {
		refresh();
		display.setCurrent(lflist);
		service = "4";
		Now="sv4";
	}
	
	public void sv5() {
		refresh();
		display.setCurrent(allist);
		service = "5";
		Now="sv5";
	}
	
	public void sv6() {
		refresh();
		display.setCurrent(svnlist);
		service = "6";
		Now="sv6";
		}
	
	public void sv7() {
		refresh();
		display.setCurrent(vtlist);
		service = "7";
		Now = "sv7";
	}

	public void sv8() {
		refresh();
		display.setCurrent(gqlist);
		service = "8";
		Now="sv8";
	}

	/**
	 * Shows the image held in im with a text field. Send with Now "captcha" resends the last
	 * request together with the typed code.
	 */
	public void inputcaptcha() {//input captcha
		vibrate(dr);
		captchaform = new Form("Captcha");
		captcha = new TextField("", "", 10, TextField.ANY);
		if (ntv.equals("1")) {
			captcha.setLabel("Input Captcha:");
		} else {
			captcha.setLabel("Nhap Captcha:");
		}
		captchaform.append(captcha);
		captchaform.append(new ImageItem(null, im,
				ImageItem.LAYOUT_CENTER, null));
		captchaform.addCommand(backCommand);
		captchaform.addCommand(sendCommand);
		captchaform.setCommandListener(this);
		display.setCurrent(captchaform);
		Now="captcha";
		
	}

	/**
	 * Builds the settings form with the current values selected. A saved server that is none of
	 * the three built-in ones is appended as a fourth entry and selected at index 3.
	 */
	public void option() {
		inputForm = new Form("");
		cglang = new ChoiceGroup("", Choice.POPUP);
		vibra = new ChoiceGroup("", Choice.POPUP);
		signtype = new ChoiceGroup("", Choice.POPUP);
		Money = new ChoiceGroup("", Choice.POPUP);

		if (ntv.equals("1")) {
			// english
			inputForm.setTitle("Advanced Setting");
			cglang.setLabel("Language:");
			cglang.append("English", null);
			cglang.append("Tieng viet", null);
			vibra.setLabel("Vibrate Option");
			vibra.append("Off",null);
			vibra.append("500(ms)",null);
			vibra.append("1000(ms)",null);
			signtype.setLabel("Signature Option");
			signtype.append("Enable Sign", null);
			signtype.append("Insert Sign", null);
			Money.setLabel("Paid menu");
			Money.append("Enable", null);
			Money.append("Disable", null);
		} else {
			// vietnamese
			inputForm.setTitle("Tuy chon");
			cglang.setLabel("Ngon ngu:");
			cglang.append("Tieng Anh", null);
			cglang.append("Tieng Viet", null);
			vibra.setLabel("Tuy chon rung");
			vibra.append("Tat",null);
			vibra.append("500(ms)",null);
			vibra.append("1000(ms)",null);
			signtype.setLabel("Chu ky");
			signtype.append("Bat Chu ky", null);
			signtype.append("Chen Chen ky", null);
			Money.setLabel("Menu tra tien:");
			Money.append("Bat", null);
			Money.append("Tat", null);
		}
		// server choice; an unknown saved server is added as a fourth entry
		cgserver = new ChoiceGroup("Server:", Choice.EXCLUSIVE);
		cgserver.append("https://1.magicinfo.example/", null);
		cgserver.append("https://2.magicinfo.example/", null);
		cgserver.append("https://3.magicinfo.example/", null);
		input = new TextField("Other server:", "", 50, TextField.URL);
		if (server.equals("https://1.magicinfo.example/")) {
			cgserver.setSelectedIndex(0, true);
		} else {
			if (server.equals("https://2.magicinfo.example/")) {
				cgserver.setSelectedIndex(1, true);
			} else {
				if (server.equals("https://3.magicinfo.example/")) {
				cgserver.setSelectedIndex(2, true);
			} else{
			cgserver.append(server, null);
				cgserver.setSelectedIndex(3, true);
		}
		}
		}
		if (ntv.equals("0")) {
			cglang.setSelectedIndex(1, true);
		} else {
			if (ntv.equals("1")) {
				cglang.setSelectedIndex(0, true);
			}
		}
		// "0" selects Off, "1" selects 500 ms and every other value selects 1000 ms.
		if (dur.equals("0")) {
			vibra.setSelectedIndex(0, true);
		} else {
			if (dur.equals("1")) {
				vibra.setSelectedIndex(1, true);
			}else{
			vibra.setSelectedIndex(2, true);
		}
		}
		//Signature option
		if (sig.equals("0")) {
			signtype.setSelectedIndex(0, true);
		} else {
			if (sig.equals("1")) {
				signtype.setSelectedIndex(1, true);
			}
		}
				//Money
		if (momenu.equals("0")) {
			Money.setSelectedIndex(0, true);
		} else {
			Money.setSelectedIndex(1, true);

		}
		inputForm.append(cglang);
		inputForm.append(vibra);
		// The signature choice is added only when a signature exists, but saveoption still reads
		// its selection.
		if(sign.length()!=0){
		inputForm.append(signtype);}
		inputForm.append(Money);
		inputForm.addCommand(BackMenuCommand);
		inputForm.addCommand(saveoption);

		inputForm.setCommandListener(this);
		inputForm.append(cgserver);
		inputForm.append(input);
		display.setCurrent(inputForm);
		Now = "option";
	}

	// about
	public void about() {
		inputForm = new Form("About");
		inputForm.append("Magic SMS 1.7\n"+"Phan mem gui tin nhan mien phi qua GPRS/3G.");
		inputForm.append("\n+Tac Gia MagicInfo: Tran Van Minh-K4 Tin hoc-DH Hung Vuong"+"\n-Email: author1@mail.example");
		inputForm.append("\n+Tac Gia MagicSMS: Le Thanh Nam-K44CCM3-DH Ky Thuat Cong Nghiep Thai Nguyen"+
		"\n-Email:author2@mail.example");
		inputForm.append("\n+Cung voi su giup do nhiet tinh cua helper1"+
		" va helper2");
		inputForm.addCommand(BackMenuCommand);
		inputForm.setCommandListener(this);
		display.setCurrent(inputForm);
	}
	// input sms

	public void sms() {
		// Drops the old form fields before building the message form, so no old acode or input
		// survives.
		release();
		inputsms();
	}

	/**
	 * The fetcher gets this MIDlet as its third argument, and the connect form is shown before
	 * fetcher.start() so the user sees progress and can press Stop.
	 */
	public void getgsms(String url, String datacookie) {
		FetcherGSMS fetcher = new FetcherGSMS(url, datacookie, this);
		display.setCurrent(connectForm);
		fetcher.start();
	}

	/**
	 * Sends each key press to a handler by comparing it by identity with the Command fields. Since
	 * refresh() replaces those objects, a screen must carry the commands from the latest refresh
	 * for its keys to be recognised. Any command not matched falls through to the implicit-list
	 * branch at the end.
	 */
	public void commandAction(Command command, Displayable displayable) {

		if (command == exitCommand) {
			destroyApp(true);
		} else {
			if (command == BackMenuCommand) {
				mainMenu();
			} else {
				if (command == aboutCommand) {
					about();
				} else {
					if (command == paidCommand) {
						paid();
						inputsms();
					} 
					else {
						if (command == AddCmd) {
						add();
						Now="add";
						} 
						else {
							if (command == unpaidCommand) {
							unpaid();
							inputsms();
						}
						else {
							if (command == editCommand) {
							accedit();
							Now="edit";
						} else {
							if (command == optCommand) {
							option();
						} else {
							// After clearing, the signature is put back in automatic mode under
							// the same length rule as inputsms, and the counter is updated.
							if (command == clearCommand) {
							clearContent();
							if (sig.equals("0") && sign.length() != 0 && sign.length() < max) {
								acode.insert("\n" + sign, acode.size());
							}
			wcount();
						} else {
							if (command == insertCommand) {
							insertsign();
			wcount();
						} else {
							if (command == signCommand) {
							editsign();
						} else {
							if (command == delCmd) {
							deleteAll();
						} else {
							// Back from the captcha, recent numbers or error screen returns to
							// inputForm. After an error on the add form, inputForm is still that
							// form, so Now returns to "add".
							if (command == backCommand) {
							if (Now.equals("captcha")|Now.equals("p")|Now.equals("er")) {
							display.setCurrent(inputForm);
							if (Now.equals("er") && nowBeforeError.equals("add")) {
							Now="add";
						} else {
							Now="sms";
						}
						} else {
							// Back from the edit, add or message screen returns to the list of the
							// active service.
							if (Now.equals("edit")|(Now.equals("add")|Now.equals("sms"))) {
							if(service.equals("1")){
							sv1();}
							if(service.equals("2")){
							sv2();}
							if(service.equals("3")){
							sv3();}
							if(service.equals("4")){
							sv4();}
							if(service.equals("5")){
							sv5();}
							if(service.equals("6")){
							sv6();}
							if(service.equals("7")){
							sv7();}
							if(service.equals("8")){
							sv8();}
						} else {
							display.setCurrent(inputForm);
							Now="sms";
			}
		}
						} else {
							if (command == stopCommand) {
							display.setCurrent(inputForm);
						} else {
							// Needs a recipient longer than two characters. It builds the send
							// query from the service, account, recipient and message, each
							// URL-encoded, and keeps it in data so a captcha reply can resend it.
							if (command == sendCommand) {
			if (Now.equals("sms")) {
						if (input.size() > 2) {
							recp = input.getString();
							data = "&com=send&service="
									+ _urlencode.encode(service)
									+ "&username="
									+ _urlencode.encode(magicSMSacc)
									+ "&password="
									+ _urlencode.encode(magicSMSpass)
									+ "&phone="
									+ _urlencode.encode(recp)
									+ "&content="
									+ _urlencode.encode(acode
											.getString());
							// The request starts only when cookie is neither "null" nor "0"; an
							// empty cookie, as set by useacc, still sends.
							if (cookie.equals(null)
									|| cookie.equals("null")
									|| cookie.equals("0")) {
							} else {
							getgsms(server, data
									+ "&cookies=" + cookie);
							}
							// The recipient goes into the recent list even when no request is
							// started.
							savep(recp);
						} else {
							errorMessage("Unknow Number");
						}
					}
					else if (Now.equals("captcha")) {
						// The code is read before the field is cleared, then appended with the
						// cookie to the last send query.
						scaptcha = captcha.getString();
						captcha.setString("");
					if (cookie.equals(null)
							|| cookie.equals("null")
							|| cookie.equals("0")) {
					} else {
						getgsms(server, data + "&captcha=" + scaptcha
								+ "&cookies=" + cookie);
				}
			}
		} else {
			if (command == checkCommand) {
				if (Now.equals("sms")) {
					// Builds a check query for the active account without recipient or message.
					// The same cookie rule decides whether it is sent.
					data = "&com=check&service="
							+ _urlencode.encode(service)
							+ "&username="
							+ _urlencode.encode(magicSMSacc)
							+ "&password="
							+ _urlencode
									.encode(magicSMSpass);
					if (cookie.equals(null)
							|| cookie.equals("null")
							|| cookie.equals("0")) {
					} else {
					getgsms(server, data + "&cookies="
							+ cookie);
				}
			}
		} else {
			if (command == saveCommand) {
				// One Save command serves both account forms, so Now picks between appending
				// (save) and replacing (save2).
				if (Now.equals("add")) {
					save();
				} else {
					if (Now.equals("edit")) {
					save2();
				}
			}
		} else {
			if (command == savesign) {
				if (Now.equals("editsign")) {
					mPreferences.put("sign", input.getString());
					sign = input.getString();
					try {
						mPreferences.save();
					} catch (RecordStoreException rse) {
					}
					mainMenu();
				}
			} else {
				if (command == saveoption) {
					if (Now.equals("option")) {
						// The free-text server wins when it is non-empty and differs from the
						// current server; otherwise the radio choice is saved.
						if (input.getString().equals("")|input.getString().equals(server)){
							mPreferences.put("Server",
									cgserver.getString(cgserver
											.getSelectedIndex()));
							server = cgserver
									.getString(cgserver.getSelectedIndex());
						} else {
							mPreferences.put("Server", input.getString());
							server = input.getString();
						}
						// dur and dr are set together here, using the same 0/500/1000 mapping as
						// vibrate().
						if (vibra.getSelectedIndex() == 0) {
							dur = "0";
							dr = 0; //off
						} else {
							if (vibra.getSelectedIndex() == 1) {
								dur = "1";
								dr = 500;
							} else {
								dur = "2";	
								dr = 1000;
							}
						}
						
						// Either language choice sets isbb to "1". The new ntv takes effect when
						// mainMenu runs refresh() below.
						if (cglang.getSelectedIndex() == 0) {
							ntv = "1";
							isbb = "1";
						} else {
							if (cglang.getSelectedIndex() == 1) {
								ntv = "0";
								isbb = "1";
							}
						}
						if (signtype.getSelectedIndex() == 0) {
							sig = "0";
						} else {
							if (signtype.getSelectedIndex() == 1) {
								sig = "1";
							}
						}
						if (Money.getSelectedIndex() == 0) {
							momenu = "0";

						} else {
							if (Money.getSelectedIndex() == 1) {
								momenu = "1";
							}
						}
						mPreferences.put("momenu", momenu);
						mPreferences.put("dur", dur);
						mPreferences.put("ntv", ntv);
						mPreferences.put("isbb", isbb);
						mPreferences.put("sig", sig);
						try {
							mPreferences.save();
						} catch (RecordStoreException rse) {
						}
						mainMenu();
					}
				} else {
					if (command == pCommand) {
						inputp();
					} else {
						// The remaining case is the implicit select of a List, so the screen on
						// show is cast to List. On the recent-numbers list the chosen number goes
						// into the recipient field.
						List current = (List) display.getCurrent();
					if (Now.equals("p")) {
						input.setString(linumbers.getString(linumbers
								.getSelectedIndex()));
						display.setCurrent(inputForm);
						Now="sms";
					} else {
						if(Now.equals("sv7")|Now.equals("sv1")|Now.equals("sv2")|Now.equals("sv3")|(Now.equals("sv4")|Now.equals("sv5"))|Now.equals("sv6")
						|Now.equals("sv8")){
						useacc();
					} else {
					if (Now.equals("Main")) {
						// Item 0 reopens the last account through loadlast. Items 1 to 8 set the
						// service's free-mode limit, show its list and reset money to "0". Item 7
						// leaves max alone because useacc computes it from the account name.
						switch (current.getSelectedIndex()) {
						case 0: {
						loadlast();
						inputsms();
						break;
						}
						case 1: {
						max = 160;
						sv7();
						money = "0";
						break;
						}
						case 2: {
					max = 100;
					sv1();
					money = "0";
					break;
						}
						case 3: {
					max = 135;
					sv2();
					money = "0";
					break;
					}
					case 4: {
					max = 130;
					sv3();
					money = "0";
					break;
					}
					case 5: {
					max = 140;
					sv4();
					money = "0";
					break;
					}
					case 6: {
					max = 160;
					sv5();
					money = "0";
					break;
					}
					case 7: {
					sv6();
					money = "0";
					break;
					}
					case 8: {
					max = 160;
					sv8();
					money = "0";
					break;
	}}}}
 }
}
 }}}}
 }}
 }}}}}}}}}}}}}
	}

	public void run() {
	}

	/**
	 * Shows an error form whose Back returns through commandAction. The current Now is saved
	 * before it becomes "er", so Back can restore the add form.
	 */
	public void errorMessage(String message) {//Error
		Form alert_form = new Form("Error");
		alert_form.append(new StringItem("", message));
		alert_form.addCommand(backCommand);
		alert_form.setCommandListener(this);
		vibrate(dr);
		display.setCurrent(alert_form);
		nowBeforeError = Now;
		Now="er";
	}

	/**
	 * Drops the references to the last forms and fields. Code that reads input or acode must run
	 * only after a screen has created them again.
	 */
	void release() {
		inputForm = null;
		linumbers = null;
		cgserver = null;
		cglang = null;
		input = null;
		acode = null;
		captcha = null;
	}
}
