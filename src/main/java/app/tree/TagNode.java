package app.tree;

import app.book.PackBody;
import app.content.Callbacks;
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
	public void updateChild(int index) {
		super.updateChild(index);
		// Recount runs after super has updated the child, so the tracker sees its new state.
		tracker.countReady(children, index);
	}
	
	@Override
	public WeightedPicker getPicker() {
		return tracker;
	}
	
	
	@Override
	public void readTag(TaggedBuffer reader, byte key, boolean inview) {
		switch (key) {
			// Field 0x14 holds the per-child type codes. Every key, this one included, is still
			// passed on to super.
			case 0x14: payload = reader.readBytesField(); break;
		}		
		super.readTag(reader, key, inview);
	}
	
	
	@Override
	public void writeTag(TaggedBuffer writer, boolean inview) {
		// Type codes are written only outside inview mode, which matches how createChild uses
		// them.
		if (!inview) writer.writeByteArrayField((byte)0x14, payload);
		super.writeTag(writer, inview);
	}
	
	
	@Override
	public TaggedVisitor createChild(byte token, int column, boolean inview) {
		TaggedVisitor child = super.createChild(token, column, inview);
		// Only token 2 is built here, and only when super made nothing. payload must be read first
		// and have an entry for column.
		if (child == null && token == 2) {
			if (!inview) {
				// Тип дочернего элемента задаётся кодом из payload
				switch (payload[column]) {
					// Two codes map to the same type. An unknown code leaves the slot null, so
					// null is returned.
					case 0x27: case 0x1F: children[column] = new ExerciseItem(); break;
					case 0x23: children[column] = new WordEntry(); break;
					case 0x25: children[column] = new Callbacks(); break;
					default: children[column] = null; break;
				}
			}
			// In inview mode no child is created and whatever the slot already holds is returned.
			child = children[column];
		}
		return child;
	}
		
	
	@Override
	public void removeChild(int index) {
		super.removeChild(index);
		// Weights are recomputed after super has removed the child, using the reduced childCount.
		tracker.computeWeights(childCount);
	}

}
