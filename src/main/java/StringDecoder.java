// Stand-in for the program's own string hiding: it decodes nothing and returns the characters as given.
public final class StringDecoder {
    /**
     * The key is never read.
     */
    public static String decode(char[] chars, String key) {
        return new String(chars);
    }
}
