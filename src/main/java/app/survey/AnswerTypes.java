/*
 * Converts between answer type names and numeric codes: six names map to 1 through 6 and "All"
 * maps to 127. This numbering is separate from AnswerFactory's kind codes, where MultiChoice is 5
 * rather than 2.
 */
package app.survey;

public abstract class AnswerTypes {
    public static int typeFromName(String str) {
        if (str.equals("All")) {
            return 127;
        }
        if (str.equals("NameIt")) {
            return 1;
        }
        if (str.equals("MultiChoice")) {
            return 2;
        }
        if (str.equals("List")) {
            return 3;
        }
        if (str.equals("Grid")) {
            return 4;
        }
        if (str.equals("Keyboard")) {
            return 5;
        }
        if (str.equals("PList")) {
            return 6;
        }
        // An unknown name is reported on standard output and yields 0, which typeName turns into
        // "INVALID!!".
        System.out.printf("MAJOR ERROR: Encountered an illegal answer type of %s\n", str);
        return 0;
    }

    public static String typeName(int i) {
        return i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? i != 6 ? i != 127 ? "INVALID!!" : "All" : "PList" : "Keyboard" : "Grid" : "List" : "MultiChoice" : "NameIt";
    }
}
