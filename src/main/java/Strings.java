import java.io.DataInputStream;

/**
 * The game's texts, read from a string table resource: an int entry count, then each entry as
 * DataOutputStream.writeUTF writes it. Placeholders in an entry are written "%s".
 */
public class Strings {

    private static String[] table;

    public static void load(String resourceName) throws Exception {
        DataInputStream in = new DataInputStream(
                GameMidlet.app.getClass().getResourceAsStream(resourceName));
        // A negative count throws NegativeArraySizeException. A stream holding fewer entries than
        // the count makes readUTF throw EOFException.
        String[] entries = new String[in.readInt()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = in.readUTF();
        }
        in.close();
        // table is assigned only after every entry is read, so a failed load leaves the previous
        // table in place.
        table = entries;
    }

    public static String get(int n) {
        // Throws NullPointerException before load, and ArrayIndexOutOfBoundsException for n
        // outside the table.
        return table[n];
    }

    /**
     * Replaces the placeholders of entry n by the arguments, in order.
     */
    public static String get(int n, String[] args) {
        StringBuffer text = new StringBuffer(table[n]);
        int from = 0;
        for (int i = 0; i < args.length; i++) {
            int at = text.toString().indexOf("%s", from);
            if (at < 0) {
                break;
            }
            text.delete(at, at + 2).insert(at, args[i]);
            // The search resumes after the inserted argument, so a "%s" inside an argument is
            // never replaced. Surplus arguments are ignored; surplus placeholders stay in the
            // text.
            from = at + args[i].length();
        }
        return text.toString();
    }
}
