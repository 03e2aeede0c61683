/*
 * Computes and stores an order of challenge indices drawn from two index lists, primary then
 * secondary, and reads or writes those lists through the tagged-field visitor. prepare keeps an
 * order that is already loaded. Otherwise computeOrder puts selected challenges whose basic answer
 * has text first, following any earlier sequence, then adds one unselected grouped challenge. The
 * rest of each list is cut into five chunks, and within a chunk pickNext draws from buckets of
 * equal slot number, steering away from the last one or two slots used. playOrder, scratch and
 * random are state shared by these helpers.
 */
package app.playorder;

import app.book.Challenge;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;
import app.survey.AnswerFactory;
import app.survey.QuestionRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class PlayOrder implements TaggedVisitor {
    /**
     * Challenge indices for the first part of the order; read and written under tag 1.
     */
    public short[] primary;
    /**
     * Indices placed after primary, under tag 2; its length plus primary's sets the size of
     * playOrder.
     */
    public short[] secondary;
    /**
     * The resulting order of challenge indices; while it is null prepare computes it, and once set
     * prepare leaves it alone.
     */
    public short[] playOrder;
    /**
     * Working buffer for flattenBuckets, sized at twice playOrder because each index may be
     * written twice; it must be allocated before assignSlots runs.
     */
    private short[] scratch;

    private Random random = new Random();

    /**
     * Indices from one span whose challenges share the slot number key; natural order puts larger
     * buckets first.
     */
    private class Bucket implements Comparable {
        int key;
        ArrayList songs = new ArrayList();

        public Bucket(int k) {
            key = k;
        }

        /**
         * The arguments are swapped so a bucket with more songs sorts ahead: with sizes 5 and 2,
         * the size-5 bucket compares as -1.
         */
        public int compareSize(Bucket o2) {
            return Integer.compare(o2.songs.size(), songs.size());
        }

        @Override
        public int compareTo(Object o) {
            return compareSize((Bucket) o);
        }

    }


    /**
     * Lays the candidate indices into scratch and returns how many were written. Buckets keyed
     * lastKey are skipped, and indices whose key also differs from lastlastKey appear twice,
     * doubling their chance. Example: buckets {key 3: 10, 11} and {key 5: 12} with lastKey 3 and
     * lastlastKey -1 give scratch [12, 12] and return 2.
     */
    private int flattenBuckets(ArrayList buckets, int lastKey, int lastlastKey) {
        int i = 0;
        Iterator iterator = buckets.iterator();

        while (iterator.hasNext()) {
            Bucket bucket = (Bucket) iterator.next();

            if (bucket.key != lastKey) {
                Iterator iterator2 = bucket.songs.iterator();

                while (iterator2.hasNext()) {
                    Short short1 = (Short) iterator2.next();

                    scratch[i++] = (short) short1;
                    if (bucket.key != lastlastKey) {
                        scratch[i++] = (short) short1;
                    }
                }
            }
        }

        return i;
    }

    /**
     * Writes from the start of playOrder and returns the count written. Indices of the earlier
     * order come first when their challenge is in arraylist, and each is removed from the list on
     * use so it cannot be written twice. The list's remaining items follow in list order, then
     * last. The earlier order is consulted only while the list is non-empty.
     */
    private int buildOrder(Challenge[] challenges, ArrayList arraylist, QuizItem last, short[] shortarray) {
        QuizItem songWithoutAnswers = null;
        int position = 0;

        // put the existing play order first, if we have any
        for (int ci = 0; ci < shortarray.length; ci++) {
            if (arraylist.size() > 0) { // at least one song left
                short index = shortarray[ci];

                // fetch the challenge by its index
                if (index < challenges.length) {
                    songWithoutAnswers = (QuizItem) challenges[index];
                } else {
                    songWithoutAnswers = null;
                }
                // is the song in the group of answerable songs?
                if ((songWithoutAnswers != null) && arraylist.contains(songWithoutAnswers)) {
                    // OK use this, then remove it
                    arraylist.remove(songWithoutAnswers);
                    playOrder[position++] = index;
                }
            }
        }

        // the rest we add
        Iterator songs = arraylist.iterator();

        while (songs.hasNext()) {
            QuizItem testQuizItem = (QuizItem) songs.next();

            // The index is derived as the base weight minus one, so a weight of 1 yields index 0.
            playOrder[position++] = (short) (testQuizItem.getBaseWeight() - 1);
        }

        // The remembered grouped challenge goes after every answerable one.
        if (last != null) {
            playOrder[position++] = (short) (last.getBaseWeight() - 1);
        }

        return position;
    }

    /**
     * Splits the length into five chunk sizes that sum to it, with the remainder spread one apiece
     * over the leading chunks; returns null for an empty array. Example: 12 gives base 2 and
     * remainder 2, so [3, 3, 2, 2, 2]; 3 gives [1, 1, 1, 0, 0], so chunks may be empty.
     */
    public static int[] splitIntoFives(short[] array) {
        int length = array.length;

        if (length == 0) {
            return null;
        } else {
            int[] breakdown = new int[5];
            int baseSize = length / 5;
            // the first chunks take one of the remaining items each
            int itemCount = (length % 5) == 0 ? 5 : (length % 5);
            int chunkSize = itemCount == 5 ? baseSize : baseSize + 1;
            int i;

            for (i = 0; i < itemCount; i++) {
                breakdown[i] = chunkSize;
            }

            for (i = itemCount; i < 5; i++) {
                breakdown[i] = baseSize;
            }

            return breakdown;
        }
    }

    /**
     * Removes and returns one index for the next slot. chunkSize is the number of slots still open
     * in the chunk, which equals the number of indices left in the buckets. A weighted draw over
     * the flattened buckets is used when the largest bucket does not fill every open slot and
     * either repeats lastKey or holds at most half of them. Otherwise an index is taken at random
     * from the largest bucket. Example: with 4 slots open and a largest bucket of 3 under a new
     * key, that bucket is drawn from, since 3 exceeds 4/2.
     */
    private short pickNext(ArrayList buckets, int chunkSize, int lastKey, int lastlastKey) {
        // Collections.sort is stable, so buckets of equal size keep their order of first
        // appearance.
        Collections.sort(buckets);

        Bucket top = (Bucket) buckets.get(0);
        int largestSize = top.songs.size();

        // When the largest bucket equals chunkSize, all remaining indices share one key, so the
        // direct take is the only choice even if that key repeats lastKey.
        if ((largestSize != chunkSize) && ((top.key == lastKey) || (top.songs.size() <= (chunkSize / 2)))) {
            int max = flattenBuckets(buckets, lastKey, lastlastKey);
            int pos = random.nextInt(max);
            short item = scratch[pos];

            for (int i = 0; i < buckets.size(); i++) {
                Bucket bucket = (Bucket) buckets.get(i);

                // Short.valueOf gives a boxed value, so contains matches by equality and
                // remove(Object) is chosen rather than remove(int).
                if (bucket.songs.contains(Short.valueOf(item))) {
                    if (bucket.songs.size() > 1) {
                        bucket.songs.remove(Short.valueOf(item));
                    } else {
                        // Dropping the bucket at its last index keeps every bucket in the list
                        // non-empty for later sorts and draws.
                        buckets.remove(i);
                    }
                    break;
                }
            }

            return item;
        } else {
            // pick anything from the first bucket
            int pos = largestSize == 1 ? 0 : random.nextInt(largestSize);
            short item1 = (short) (top.songs.get(pos));

            if (largestSize > 1) {
                // Here an int pos selects remove(int), removing by position.
                top.songs.remove(pos);
            } else {
                buckets.remove(0);
            }
            return item1;
        }
    }

    /**
     * Linear search for the bucket with the given key; returns null when none exists yet.
     */
    private Bucket findBucket(ArrayList buckets, int key) {
        Iterator i = buckets.iterator();

        while (i.hasNext()) {
            Bucket test = (Bucket) i.next();

            if (key == test.key) {
                return test;
            }
        }
        return null;
    }

    /**
     * Groups songs[begin] through songs[end - 1] into buckets by the slot number of each
     * challenge, with buckets in order of first appearance; an empty span gives an empty list.
     */
    private ArrayList groupByKey(short[] songs, Challenge[] challenges, int begin, int end) {
        ArrayList buckets = new ArrayList();

        for (int i = begin; i < end; i++) {
            int key = ((QuizItem) challenges[songs[i]]).getSlotNumber();
            Bucket bucket = findBucket(buckets, key);

            if (bucket == null) {
                bucket = new Bucket(key);
                buckets.add(bucket);
            }
            bucket.songs.add(Short.valueOf(songs[i]));
        }
        return buckets;
    }

    /**
     * Returns, in their original order, the songs not among the first size entries of playOrder;
     * an unplayed index that appears twice in songs is kept twice.
     */
    private short[] filterPlayed(short[] songs, int size) {
        ArrayList list = new ArrayList();

        for (int i = 0; i < songs.length; i++) {
            short song = songs[i];
            boolean ok = true;

            for (int j = 0; j < size; j++) {
                if (playOrder[j] == song) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                list.add(Short.valueOf(song));
            }
        }

        short[] newArray = new short[list.size()];

        for (int i = 0; i < list.size(); i++) {
            newArray[i] = (Short) list.get(i);
        }

        return newArray;
    }


    /**
     * Writes playOrder to standard output as a bracketed, comma-separated list.
     */
    private void printPlayOrder() {
        System.out.print("Play Order = [");
        boolean noComma = true;

        for (int ps : playOrder) {
            if (noComma) {
                noComma = false;
            } else {
                System.out.print(',');
            }
            System.out.print(Short.toString((short) ps));
        }
        System.out.println("]");
    }


    /**
     * Returns false when no challenge is answerable and none is remembered as grouped; otherwise
     * it builds the whole order and marks the pack modified. For each challenge with a basic
     * answer in the pack's language: selected with text joins the answerable list, selected
     * without text is deselected and the pack marked modified, and unselected with text and a
     * group is remembered, the last such one winning.
     */
    private boolean computeOrder(LearningPack learningPack) {
        PlayOrder osPlayOrder = learningPack.findPlayOrder();
        Challenge[] challenges = learningPack.getChallenges();
        ArrayList arraylist = new ArrayList();
        QuizItem songWithoutAnswers = null;

        for (Challenge challenge : challenges) {
            QuestionRecord basicAnswer = AnswerFactory.getBasicAnswer(challenge);

            if (basicAnswer != null) {
                int language = learningPack.getLanguageIndex();
                boolean answered = basicAnswer.hasText(language);

                if (basicAnswer.isSelected(language)) {
                    if (answered) {
                        arraylist.add((QuizItem) challenge);
                    } else {
                        basicAnswer.setSelected(language, false);
                        learningPack.setModified(true);
                    }
                } else if (answered) {
                    if (basicAnswer.hasGroup(language)) {
                        // the song is on the list of possible without answers group
                        songWithoutAnswers = (QuizItem) challenge;
                    }
                }
            }
        }
        // Sized to hold every primary and secondary index.
        this.playOrder = new short[primary.length + secondary.length];


        if ((arraylist.size() > 0) || (songWithoutAnswers != null)) {
            // The pack's stored play order, when it has one, fixes where answerable challenges
            // appear; otherwise primary's own order is used.
            int position = buildOrder(challenges, arraylist, songWithoutAnswers, (osPlayOrder != null) ? osPlayOrder.playOrder : primary);
            // Allocated after buildOrder, which does not use it, and before assignSlots, whose
            // draws write into it.
            scratch = new short[playOrder.length*2];
            // This must follow buildOrder, because filterPlayed reads the entries buildOrder wrote
            // up to position.
            short[] restOfPrimary = filterPlayed(primary, position);
            // When present, the grouped challenge is the last entry buildOrder wrote, so its slot
            // number seeds lastKey for the next draw; otherwise -1 stands for none.
            int lastKey = assignSlots(restOfPrimary, challenges, position, (songWithoutAnswers != null) ? songWithoutAnswers.getSlotNumber() : -1);
            // secondary songs are only checked against the part built from the existing order
            assignSlots(filterPlayed(secondary, position), challenges, position + restOfPrimary.length, lastKey);

            printPlayOrder();
            learningPack.setModified(true);
            return true;
        }
        return false;
    }

    /**
     * Fills the span of playOrder starting at idx + index with songs[index] through
     * songs[nextIndex - 1] in drawn order, one pickNext per slot. Returns the slot number of the
     * last index placed, so the next chunk can keep avoiding it. lastlastKey restarts at -1 for
     * every chunk, while lastKey carries in from the caller.
     */
    private int fillSlots(short[] songs, Challenge[] challenges, int index, int nextIndex, int idx, int lastKey) {

        int lastlastKey = -1;
        ArrayList buckets = groupByKey(songs, challenges, index, nextIndex);

        while (index < nextIndex) {
            short item = pickNext(buckets, nextIndex - index, lastKey, lastlastKey);

            // idx shifts the chunk's position within songs to its place in playOrder, past the
            // entries already written.
            playOrder[index + idx] = item;
            QuizItem song = (QuizItem) challenges[item];
            lastlastKey = lastKey;
            lastKey = song.getSlotNumber();
            index++;
        }

        return lastKey;
    }

    /**
     * Places songs into playOrder from offset idx, shuffling only within each of the five chunks,
     * so an index stays in its fifth of the list. lastKey chains from chunk to chunk and is
     * returned for the next call. An empty array returns lastKey unchanged without touching
     * playOrder.
     */
    private int assignSlots(short[] songs, Challenge[] challenges, int idx, int lastKey) {

        int[] breakdown = splitIntoFives(songs);

        if (breakdown == null) {
            return lastKey;
        }
        int index = 0;

        for (int i = 0; i < breakdown.length; i++) {
            int size = breakdown[i];
            int nextIndex = index + size;

            lastKey = fillSlots(songs, challenges, index, nextIndex, idx, lastKey);
            index = nextIndex;
        }
        return lastKey;
    }


    /**
     * Reads one tagged field. Tags 1 and 2 fill primary and secondary, tag 4 fills playOrder
     * directly, and tag 3 converts a byte array into playOrder, widening each byte with its sign
     * so values range from -128 to 127. Other tags change nothing, and a null byte array leaves
     * playOrder as it was.
     */
    @Override
    public void visitField(TaggedBuffer buffer, byte tag, boolean optional) {
        switch (tag) {
            case 1:
                this.primary = buffer.readShortArrayField();
                return;
            case 2:
                this.secondary = buffer.readShortArrayField();
                return;
            case 4:
                this.playOrder = buffer.readShortArrayField();
                return;
            case 3:
                byte[] oldPlayOrder = buffer.readBytesField();

                if (oldPlayOrder == null) {
                    return;
                }
                this.playOrder = new short[oldPlayOrder.length];
                for (int i = 0; i< this.playOrder.length; i++ ) {
                    this.playOrder[i] = oldPlayOrder[i];
                }
                System.out.println("Updating byte[] playOrder to a short[] play order");
                return;
        }
    }

    /**
     * With daily set, only playOrder is written, under tag 4; otherwise primary and secondary are
     * written under tags 1 and 2. Tag 3 is only read here, never written.
     */
    @Override
    public void visitObject(TaggedBuffer buffer, boolean daily) {
        if (daily) {
            buffer.writeShortArrayField((byte) 4, this.playOrder);
        } else {
            buffer.writeShortArrayField((byte) 1, this.primary);
            buffer.writeShortArrayField((byte) 2, this.secondary);
        }
    }

    /**
     * Ignores playOrder. A side whose primary is empty matches a side whose secondary is empty
     * when the remaining lists are equal, so primary [] with secondary [4, 5] equals primary [4,
     * 5] with secondary []. Otherwise both lists must match pairwise. The cast throws
     * ClassCastException for an argument that is not a PlayOrder.
     */
    @Override
    public boolean equals(Object object) {
        PlayOrder anotherOne = (PlayOrder) object;

        if ((this.primary.length == 0) && (anotherOne.secondary.length == 0)) {
            return Arrays.equals(this.secondary, anotherOne.primary);
        } else if ((this.secondary.length == 0) && (anotherOne.primary.length == 0)) {
            return Arrays.equals(this.primary, anotherOne.secondary);
        } else if (!Arrays.equals(this.primary, anotherOne.primary)) {
            return false;
        } else {
            return Arrays.equals(this.secondary, anotherOne.secondary);
        }
    }

    /**
     * Ensures playOrder exists. An order already set, for instance by tag 3 or 4, is kept;
     * otherwise computeOrder runs. If it finds no answerable or grouped challenge, primary and
     * then secondary are shuffled chunk by chunk with no earlier order, starting from no previous
     * slot.
     */
    public void prepare(LearningPack learningPack) {
        if (this.playOrder != null) {
            return;
        }
        if (!computeOrder(learningPack)) {
            Challenge[] challenges = learningPack.getChallenges();

            // Replaces the array computeOrder allocated; scratch is set here because computeOrder
            // allocates it only on its true path.
            this.playOrder = new short[this.primary.length + this.secondary.length];
            scratch = new short[playOrder.length*2];
            int nonchallengeIndex = -1;
            int index = 0;

            nonchallengeIndex = assignSlots(this.primary, challenges, index, nonchallengeIndex);
            // Secondary starts right after every primary index, and its first chunk continues from
            // primary's last slot number.
            index += this.primary.length;
            assignSlots(this.secondary, challenges, index, nonchallengeIndex);
        }
    }

}
