package app.tree;

import app.book.PackBody;
import app.hangman.model.WordState;
import app.playorder.ExerciseItem;
import app.playorder.HasPicker;
import app.playorder.WeightedPicker;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;
import dictionary.WordEntry;

/**
 * Узел, хранящий коды типов дочерних элементов в бинарном представлении.
 */
public class TagNode extends PackBody implements HasPicker {
	
	/** Коды типов дочерних элементов по их индексам */
	private byte payload[];
	/**
	 * Tracks readiness of the children and supplies their selection weights through getPicker.
	 */
	private WeightedPicker tracker = new WeightedPicker();

	
	@Override
	public void onProgress(int index) {
		super.onProgress(index);
		// Recount runs after super has updated the child, so the tracker sees its new state.
		tracker.countReady(slots, index);
	}
	
	@Override
	public WeightedPicker getPicker() {
		return tracker;
	}
	
	
	@Override
	public void visitField(TaggedBuffer reader, byte key, boolean inview) {
		switch (key) {
			// Field 0x14 holds the per-child type codes. Every key, this one included, is still
			// passed on to super.
			case 0x14: payload = reader.readBytesField(); break;
		}		
		super.visitField(reader, key, inview);
	}
	
	
	@Override
	public void visitObject(TaggedBuffer writer, boolean inview) {
		// Type codes are written only outside inview mode, which matches how getItemVisitor uses
		// them.
		if (!inview) writer.writeByteArrayField((byte)0x14, payload);
		super.visitObject(writer, inview);
	}
	
	
	@Override
	public TaggedVisitor getItemVisitor(byte token, int column, boolean inview) {
		TaggedVisitor child = super.getItemVisitor(token, column, inview);
		// Only token 2 is built here, and only when super made nothing. payload must be read first
		// and have an entry for column.
		if (child == null && token == 2) {
			if (!inview) {
				// Тип дочернего элемента задаётся кодом из payload
				switch (payload[column]) {
					// Two codes map to the same type. An unknown code leaves the slot null, so
					// null is returned.
					case 0x27: case 0x1F: slots[column] = new ExerciseItem(); break;
					case 0x23: slots[column] = new WordEntry(); break;
					case 0x25: slots[column] = new WordState(column); break;
					default: slots[column] = null; break;
				}
			}
			// In inview mode no child is created and whatever the slot already holds is returned.
			child = slots[column];
		}
		return child;
	}
		
	
	@Override
	public void onLanguageSet(int index) {
		super.onLanguageSet(index);
		// Weights are recomputed after super has set the language, from the new alphabet.
		tracker.computeWeights(alphabet);
	}

}
