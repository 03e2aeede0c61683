/*
 * Holds one question's answer slots plus a status and a flags byte, and reads and writes them as
 * tagged fields through the TaggedVisitor callbacks. visitObject emits a type field and then a
 * slot field for each filled slot. visitField builds the slot from the type field before the slot
 * field fills it, so the two must stay in that order. Subclasses supply the record, score, value
 * and weight, and the answered check and reset are passed on to that record.
 */
package app.book;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;
import app.survey.Answer;
import app.survey.AnswerFactory;
import app.survey.Answerable;
import app.survey.TextAnswer;

public abstract class Challenge implements TaggedVisitor {
	private static final byte TYPE_ID = 4;
	private static final byte SLOTS_ID = 5;
	private static final byte STATUS_ID = 6;
	private static final byte FLAGS_ID = 7;
	protected Answer[] slots;
	protected int index;
	protected byte status;
	protected byte flags;
	private int rank;
	
	/**
	 * Slots exist only when condition is true; hasSlots reports this, and visitObject writes no
	 * slots without them.
	 */
	public Challenge(boolean condition) {
		if (condition)
			slots = new Answer[7];
	}
	
	
	public abstract int getLevel();
	
	
	public int getStatus() {
		return status;
	}
	
	
	/**
	 * Returns null when the factory finds no text answer for this challenge.
	 */
	public String getTitle() {
		TextAnswer answer = AnswerFactory.getTextAnswer(this); 
		
		return answer != null ? answer.getLabel() : null;
	}
	

	public abstract int getScore();
	
	
	public int getMinValue() {
		return 0;
	}
	
	
	public int getMaxValue() {
		return 0;
	}
	
	
	public abstract double getValue();
	
	public boolean isEnabled() {
		return true;
	}
	
	
	public int getRank() {
		return rank;
	}
	
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	
	public abstract Answerable getRecord();
	
	
	public String getSubtitle() {
		return null;
	}
	
	
	public Answer getSlot(int index) {
		return slots[index];
	}
	
	
	public Answer createSlot() {
		return AnswerFactory.createAnswer(index);
	}
	
	
	public void setSlot(int index, Answer answer) {
		slots[index] = answer;
	}
	
	
	/**
	 * Counts 1 for an answered record, otherwise 0.
	 */
	public int getAvailableCount() {
		return isAnswered() ? 1 : 0;
	}
	
	
	public int getCount(boolean includeMentor) {
		return 0;
	}
	
	
	public int getSlotCount() {
		return 1;
	}
	
	
	public abstract double getWeight(boolean speed);
	
	
	public boolean hasSlots() {
		return slots != null;
	}
	
	
	public int getFlags() {
		return flags;
	}
	
	
	public boolean isLocked() {
		return false;
	}
	
	
	public boolean isAnswered() {
		return getRecord().isAnswered();
	}
	
	
	public void reset() {
		getRecord().reset();
	}

	@Override
	public void visitField(TaggedBuffer input, byte fieldId, boolean network) {
		switch (fieldId) {
		// The type value also serves as the slot index, so a slot written with kind 3 is read back
		// into slots[3]. Over the network only multi-choice types get a fresh slot; for other
		// types the entry already at that index is kept.
		case TYPE_ID:
			index = input.readIntField();
			
			if (!network || AnswerFactory.isMultiChoiceType(index)) {
				Answer slot = createSlot();
							
				slots[index] = slot;
			}
			
			break;
		case SLOTS_ID:
			// Fills the slot chosen by the most recent type field.
			input.readObjectField(slots[index], network);
			break;
		case STATUS_ID:
			status = input.readByteField();
			break;
		case FLAGS_ID:
			flags = input.readByteField();
			break;
		}
	}

	@Override
	public void visitObject(TaggedBuffer output, boolean persistent) {
		// Status and flags go out only for non-persistent output, so a persistent read leaves them
		// at their current values.
		if (!persistent) {
			output.writeByteField(STATUS_ID, status);
			output.writeByteField(FLAGS_ID, flags);
		}
		
		if (slots == null)
			return;
		
		// Null slots are skipped, so only filled slots produce a type and slot pair.
		for (Answer slot : slots) {
			if (slot == null)
				continue;
			
			output.writeIntField(TYPE_ID, slot.getKind());
			output.writeObjectField(SLOTS_ID, slot, persistent);
		}
	}
	
	
	public String getTitle2() {
		return getRecord().getTitle2();
	}
}
