/*
 * Base for pack items: a solved item scores 1, and a weight for picking is derived from lock
 * state, status and the remaining days in a name-it answer's payload.
 */
package app.playorder;

import app.book.Challenge;
import app.effect.CellState;
import app.survey.Answer;
import app.survey.AnswerFactory;
import app.survey.NameItAnswer;
import app.words.WordStatusList;

public abstract class PackItem extends Challenge {
	
	public PackItem() {
		super(true);
		}

	protected double computeScore() {
		double value=getWeight(true);
		// The weight is read first, because clearing the payload afterwards would lose the
		// remaining days it uses.
		if (isLocked()) {
			NameItAnswer answer=AnswerFactory.getNameItAnswer(this);
			if (answer!=null) {
				if (answer.getPayload()!=null)
					answer.clearPayload();
				}
			}
		return value;
		}
	
	/**
	 * A solved item scores 1.
	 */
	@Override
	public int getScore() {
		return isSolved()?1:0;
		}
	
	public int getNext(int index) {
		return index+1;
		}
	
	@Override
	public Answer createSlot() {
		// The item's index field chooses the answer type.
		return ItemRegistry.lookupItem(index);
		}
	
	public int getKind() {
		return 1;
		}

	@Override
	public double getWeight(boolean ready) {
		double weight=0;
		// Example: a ready item that is locked, with status 1 and 4 days remaining, gives 5. With
		// status 2 and 3 days it gives 2, halved to 1 when findUnflagged is true.
		if (isLocked()) {
			if (!ready)
				return status!=2?5:2;
			NameItAnswer answer=AnswerFactory.getNameItAnswer(this);
			int days=0;
			if (answer!=null) {
				CellState state=answer.getPayload();
				if (state!=null)
					days=state.getRemaining();
				}
			if (status!=2) {
				weight=1+days;
				}
			else {
				WordStatusList timer=ItemRegistry.getTimer(this);
				weight=  days>=3?2.0:1.0;
				if (timer.findUnflagged())
					weight/=2;
				}
			}
		else if (status==2) {
			WordStatusList timer=ItemRegistry.getTimer(this);
			weight=ready && !timer.findUnflagged()?0.5:1;
			}
		else if (status==1)
			weight=2;
		else
			weight=1;
		return weight;
		}

	@Override
	public boolean isLocked() {
		return flags==2;
		}

	public abstract boolean isSolved();
	}
