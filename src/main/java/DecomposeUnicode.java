// MagicSMS holds one as _converter, but nothing in it calls the converter yet: it has no members.
public class DecomposeUnicode {
}
