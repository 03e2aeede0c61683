/*
 * Exercise item recorded in slot 0, or in slot 3 when slot 0 is null. Unless the status is 1, its
 * available and slot counts come from the WordStatusList in slot 3.
 */
package app.playorder;

import app.survey.Answerable;
import app.words.WordStatusList;

public class ExerciseItem extends PackItem {
	@Override
	public boolean isSolved() {
		Answerable answer=getRecord();
		return answer.isAnswered();
		}

	@Override
	public double getValue() {
		return computeScore();
		}

	@Override
	public Answerable getRecord() {
		Answerable answer=(Answerable)(slots[0]!=null?slots[0]:slots[3]);
		return answer;
		}

	@Override
	public int getLevel() {
		return 39;
		}
		
	@Override
	public int getAvailableCount() {
		if (getStatus()==1) {
			return super.getAvailableCount();
			}
		WordStatusList answer=(WordStatusList)slots[3];
		int count=0;
		// Nothing counts as available until that list is answered.
		if (answer.isAnswered())
			count=answer.getCount();
		return count;
		}
	
	@Override
	public int getSlotCount() {
		if (getStatus()==1) {
			return super.getSlotCount();
			}
		WordStatusList answer=(WordStatusList)slots[3];
		return answer.getCount();
		}
	
	}
