/*
 * Maps integer kind codes to answer objects. createAnswer builds an empty answer for a code, and
 * each getter casts the Challenge slot at that same code to the matching answer class. The slot
 * numbers match each class's getKind value, such as 4 for ListAnswer.
 */
package app.survey;

import app.book.Challenge;

public abstract class AnswerFactory {
    public static TextAnswer getTextAnswer(Challenge challenge) {
        return (TextAnswer) challenge.getSlot(2);
    }

    public static boolean isMultiChoiceType(int i) {
        return i == 5;
    }

    public static Answer createAnswer(int i) {
        if (i == 1) {
            return new NameItAnswer();
        }
        if (i == 2) {
            return new TextAnswer();
        }
        if (i == 4) {
            return new ListAnswer();
        }
        if (i == 5) {
            return new MultiChoiceAnswer();
        }
        // Code 3, and any code other than 0, 1, 2, 4 and 5, gives null, so callers must check the
        // result.
        if (i != 0) {
            return null;
        }
        return new QuestionRecord();
    }

    public static MultiChoiceAnswer getMultiChoiceAnswer(Challenge challenge) {
        return (MultiChoiceAnswer) challenge.getSlot(5);
    }

    public static NameItAnswer getNameItAnswer(Challenge challenge) {
        return (NameItAnswer) challenge.getSlot(1);
    }

    public static ListAnswer getListAnswer(Challenge challenge) {
        return (ListAnswer) challenge.getSlot(4);
    }

    public static QuestionRecord getBasicAnswer(Challenge challenge) {
        return (QuestionRecord) challenge.getSlot(0);
    }
}
