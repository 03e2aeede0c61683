package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.settings.ByteStream;
import app.settings.TaggedBuffer;
import app.survey.Answerable;
import org.junit.Test;

/**
 * A level's progress, saved with the game state and read back on the next start as
 * LevelScreen.respondPackProgress reads it, keeps the answered count and the book's mode.
 */
public class PackProgressTest {
    private static final int GAME_ID = 2345301;

    @Test
    public void answeredCountAndModeSurviveSaveAndReadBack() {
        // The level is resumed from a state whose progress record holds practice mode (2).
        PageStats start = new PageStats();
        start.selectedMode = 2;
        ByteStream resumed = new ByteStream(1000);
        new TaggedBuffer(resumed, true).writeObjectField((byte) 21, start, true);
        PackBody played = new PackBody() {};
        played.setId(GAME_ID);
        played.slots = new Challenge[] {challenge(true), challenge(false), challenge(true)};
        played.readState(new ByteStream(resumed.toByteArray()), new Book(), 0);

        // The session saves the state (GameSession.writeState).
        ByteStream saved = new ByteStream(1000);
        played.writeState(saved);

        // The next start reads it into a fresh book.
        Book book = new Book();
        PackBody reader = new PackBody() {};
        reader.setId(GAME_ID);
        assertTrue(reader.getProgressFromBuffer(new ByteStream(saved.toByteArray()), book, 0, GAME_ID));

        PageStats stats = book.getStats(GAME_ID, 0);
        assertEquals(2, stats.rank);
        assertEquals(3, stats.weight);
        assertEquals(2, book.getEntry(GAME_ID).total);
        assertTrue(book.isPracticeMode());
    }

    private static Challenge challenge(final boolean answered) {
        return new Challenge(false) {
            public int getLevel() {
                return 0;
            }

            public int getScore() {
                return 1;
            }

            public double getValue() {
                return 0;
            }

            public double getWeight(boolean speed) {
                return 0;
            }

            public Answerable getRecord() {
                return new Answerable() {
                    public String getTitle2() {
                        return null;
                    }

                    public boolean isAnswered() {
                        return answered;
                    }

                    public void reset() {
                    }
                };
            }
        };
    }
}
