/*
 * Pack body that builds ExerciseItem slots for name 2 when reading, and drives a WeightedPicker.
 * Progress counts ready items once, and setting a language recomputes letter weights from the
 * alphabet.
 */
package app.playorder;

import app.settings.TaggedVisitor;

import app.book.PackBody;

public class ShuffledDeck extends PackBody implements HasPicker {
	private WeightedPicker picker;

	public ShuffledDeck() {
		picker=new WeightedPicker();
		}

	@Override
	public void onProgress(int changed) {
		super.onProgress(changed);
		// Only the first call counts, while count is still -1.
		picker.countReady(slots,changed);
		}

	@Override
	public WeightedPicker getPicker() {
		return picker;
		}

	@Override
	public TaggedVisitor getItemVisitor(byte name, int index, boolean write) {
		TaggedVisitor visitor=super.getItemVisitor(name, index, write);
		if (visitor==null && name==2) {
			if (!write)
				slots[index]=new ExerciseItem();
			return slots[index];
			}
		return visitor;
		}

	@Override
	public void onLanguageSet(int index) {
		super.onLanguageSet(index);
		picker.computeWeights(alphabet);
		}
		
	}
