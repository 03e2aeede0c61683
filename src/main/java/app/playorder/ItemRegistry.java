/*
 * Creates answer slots by type, using a WordStatusList when the factory returns null for type 3.
 * Also reads slot 3 of an item as a WordStatusList and slot 2 as a TextAnswer.
 */
package app.playorder;

import app.survey.Answer;
import app.survey.AnswerFactory;
import app.survey.TextAnswer;
import app.words.WordStatusList;

public abstract class ItemRegistry {
	
	public static Answer lookupItem(int type) {
		Answer item=AnswerFactory.createAnswer(type);
		if (item==null) {
			if (type==3)
				return new WordStatusList();
			}
		return item;
		}

	public static WordStatusList getTimer(PackItem item) {
		return (WordStatusList)item.getSlot(3);
		}
	
	public static TextAnswer getCounter(PackItem item) {
		return (TextAnswer)item.getSlot(2);
		}
	}
