/*
 * Picks letters at random from an alphabet's frequency-ordered string, favouring earlier ones, and
 * keeps an item count for its owner.
 */
package app.playorder;

import app.book.Challenge;
import app.lang.Alphabet;
import app.survey.AnswerFactory;

import java.util.Random;

public class WeightedPicker {
	private Random random;
	public int count=-1;
	private int totalWeight;
	
	public WeightedPicker() {
		random=new Random();
		}
	
	public void countReady(Challenge[] slots,int p) {
		if (count==-1) {
			count=0;
			for (int i=0;i<p;i++) {
				if (slots[i].hasSlots() && AnswerFactory.getNameItAnswer(slots[i])!=null)
					count++;
				}
			}
		}
	
	public void computeWeights(Alphabet alphabet) {
		// Sums the weights 2 through size+1; size 3 gives 2+3+4=9.
		int size=alphabet.getLettersByFrequency().length();
		totalWeight=0;
		int weight=2;
		for (int i=0;i<size;i++) {
			totalWeight+= weight;
			weight++;
			}
		}
	
	// pick a letter at random, earlier letters being more likely
	public char pickLetter(Alphabet alphabet) {
		int size=alphabet.getLettersByFrequency().length();
		int target=random.nextInt(totalWeight);
		int sum=0;
		// Weights run from size+1 down to 2, matching computeWeights, which must have run for an
		// alphabet of the same length. Size 3 with target 5: the sum passes 4, reaches 7, and
		// index 1 is picked.
		int weight=size+1;
		int index=0;
		while (index<size) {
			sum+= weight--;
			if (sum>target)
				break;
			index++;
			}
		return alphabet.getLettersByFrequency().charAt(index);
		}
	
	}
