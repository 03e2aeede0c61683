/*
 * Quiz entry whose basic answer holds per-language text and selection. Available means text exists
 * for the language, completed means it is selected, and markAnswered selects it. The slot number
 * and base weight are stored under tags 2 and 3.
 */
package app.playorder;

import app.settings.TaggedBuffer;
import app.survey.AnswerFactory;
import app.survey.Answerable;
import app.core.GameState;

public class QuizItem extends PackItem {
	private int slot;
	private int weight;
	
	public QuizItem() {
		}
	
	public int getSlotNumber() {
		return slot;
		}
	
	public int getBaseWeight() {
		return weight;
		}
	
	public boolean isHidden() {
		return false;
		}
	
	@Override
	public boolean isSolved() {
		return AnswerFactory.getBasicAnswer(this).hasAnySelected();
		}

	@Override
	public double getValue() {
		return computeScore();
		}

	@Override
	public void visitField(TaggedBuffer buffer,byte tag,boolean write) {
		super.visitField(buffer,tag, write);
		if (tag==1) {
			// Tag 1 gives status 1 and a locked item, which PackItem.getWeight turns into 1 plus
			// the remaining days.
			status=1;
			flags=2;
			}
		else if (tag==2) {
			slot=buffer.readIntField();
			}
		else if (tag==3) {
			weight=buffer.readIntField();
			}
		}

	@Override
	public void visitObject(TaggedBuffer buffer,boolean isSmall) {
		// Small writes omit the slot and weight.
		if (!isSmall) {
			buffer.writeIntField((byte)2,slot);
			buffer.writeIntField((byte)3,weight);
			}
		super.visitObject(buffer,isSmall);
		}
	
	public boolean isAvailable(int language) {
		return AnswerFactory.getBasicAnswer(this).hasText(language);
		}
	
	@Override
	public int getNext(int ignore) {
		// Ignores the argument and returns the stored base weight.
		return weight;
		}
	
	public String getLabel(int language,GameState state) {
		return AnswerFactory.getBasicAnswer(this).getText(language,state);
		}
	
	public boolean isCompleted(int language) {
		return AnswerFactory.getBasicAnswer(this).isSelected(language);
		}

	public void markAnswered(int language) {
		AnswerFactory.getBasicAnswer(this).select(language);
		}

	@Override
	public int getLevel() {
		return 31;
		}
	
	@Override
	public Answerable getRecord() {
		// Only slot 0, with no fallback to slot 3 as in ExerciseItem.
		return (Answerable)slots[0];
		}
	}
