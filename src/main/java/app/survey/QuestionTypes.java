/*
 * Maps question type codes to display names and back: codes 1 to 5 and 127 each have one name, and
 * typeCode inverts typeName for those six.
 */
package app.survey;

public abstract class QuestionTypes {
    public static String typeName(int code) {
        switch (code) {
            case 127:
                return "All";
            default:
                // Any other code, including 0, yields "INVALID!!".
                switch (code) {
                    case 1:
                        return "Text";
                    case 2:
                        return "Image";
                    case 3:
                        return "Circle";
                    case 4:
                        return "Block";
                    case 5:
                        return "Hint";
                    default:
                        return "INVALID!!";
                }
        }
    }

    public static int typeCode(String title) {
        if (title.equals("All")) {
            return 127;
        }
        if (title.equals("Text")) {
            return 1;
        }
        if (title.equals("Image")) {
            return 2;
        }
        if (title.equals("Circle")) {
            return 3;
        }
        if (title.equals("Block")) {
            return 4;
        }
        if (title.equals("Hint")) {
            return 5;
        }
        // Unknown titles, including ones that differ only in case, print an error and give 0,
        // which typeName reports as invalid.
        System.out.printf("MAJOR ERROR: Encountered an illegal question type of %s\n", title);
        return 0;
    }
}
