/*
 * Holds a multi-language quiz pack: LocaleProfile entries per language, country entries that each
 * point at a row of PlayOrder arrays, and QuizItem slots answered per language. Tagged buffers
 * carry a header (tier, write time, structure), a body (timestamp, progress) and a progress record
 * of language entries. readBody compares its timestamp with updateTime, which readHeader sets; a
 * mismatch sends stored play orders to pendingPlayOrders and rebuilds the order. Once setLanguage
 * and then a country are chosen, advanceTo, nextIndex and getChallenge walk slots by position
 * through the selected country's play order.
 */
package app.playorder;

import app.lang.LanguageManager;

import app.settings.ByteStream;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;
import app.settings.ArrayVisitor;

import app.survey.AnswerFactory;

import app.util.GridCell;
import app.util.AdaptiveSource;
import app.core.LanguageIds;

import app.book.ItemCatalog;
import app.book.LanguagePack;
import app.book.LocaleProfile;
import app.book.BodyBase;
import app.book.QuizPack;
import app.book.Challenge;

public class LearningPack extends BodyBase implements HasPicker {
	/**
	 * One entry per supported language; languageIndex points into it, and each entry's total
	 * caches the count of available, completed items.
	 */
	private LocaleProfile[] languageEntries;
	/**
	 * Countries in load order; each entry's index selects a row of playOrders. A null or empty
	 * list means slots are played in their own order.
	 */
	private CountryEntry[] countryEntries;
	private PlayOrder[] playOrders;
	/**
	 * Play orders read from a body while updating, kept apart from playOrders; findPlayOrder picks
	 * from them.
	 */
	private PlayOrder[] pendingPlayOrders;
	private long sessionStart;
	private int attempts;
	/**
	 * True only while readBody handles state whose timestamp differs from the header time.
	 */
	private boolean updating;
	/**
	 * -1 until a country is selected; languageIndex likewise until a language is set.
	 */
	private int countryIndex=-1;
	private int languageIndex=-1;
	private WeightedPicker picker;
	/**
	 * Header write time taken from readHeader; writeBody saves it alongside the progress.
	 */
	private long updateTime;

	public LearningPack() {
		this.picker=new WeightedPicker();
		}
	
	@Override
	public boolean readBody(ByteStream source) {
		// A null source or a magic mismatch leaves state untouched and returns false.
		if (source==null)
			return false;
		TaggedBuffer buffer=new TaggedBuffer(source,false);
		if (!buffer.matchesMagic(MAGIC)) {
			System.out.println("State file is corrupt, so ignoring any state");
			return false;
		}
		// first is true only while the first tag of the body is handled.
		boolean first=true;
		byte type=buffer.readNextType();
		while (type!=0) {
			if (type==3) {	// timestamp of state
				long stateTime=buffer.readLongField();
				// Example: header time 5000 and state time 4000 give updating=true, so play orders
				// in the state go to pendingPlayOrders.
				updating= stateTime!= updateTime;
			}
			else if (type==1) {
				if (first) {// no timestamp came before the state
					updating= updateTime !=0;
					}
				// A true flag makes getItemVisitor fill the entries the header read already
				// created instead of allocating new ones.
				buffer.readObjectField(this, true);
				}
			type=buffer.readNextType();
			first=false;
			}
		if (updating) {
			System.out.println("Pack is updating, so regenerating a new play order");
			rebuildOrder(true);
			}
		// Cleared so later reads of play orders go into playOrders again.
		updating = false;
		return true;
		}
	
	/**
	 * Counts items both available and completed in the given language and caches it as
	 * the entry's total; index must be a valid entry index.
	 */
	private int updateLanguageCount(int index) {
		int count=0;
		for (Challenge challenge:slots) {
			QuizItem item=(QuizItem)challenge;
			if (item.isAvailable(index) && item.isCompleted(index))
				count++;
			}
		languageEntries[index].total=count;
		return count;
		}

	@Override
	public boolean getProgressFromBuffer(ByteStream source,LanguagePack entry, int version, int serverTime) {
		boolean fresher=false;
		// Any exception, including a failed QuizPack cast, is logged and stops reading; values
		// copied before it stay.
		try {
			TaggedBuffer buffer=new TaggedBuffer(source,false);
			QuizPack quiz=(QuizPack)entry;
			byte type=buffer.readNextType();
			while (type!=0) {
				if (type==1) {
					LanguageList full=new LanguageList();
					buffer.readArrayField((byte)1, full,true);	// get list of language entries
					for (LocaleProfile part:full.entries) {
						// Matched by language id, not position, so stored languages the pack lacks
						// are skipped and the order may differ.
						LocaleProfile mine=findLanguageById(entry.getEntries(),part.languageId);
						if (mine!=null) {
							mine.total = part.total;
							mine.threshold=part.threshold;
							mine.fallback= part.threshold;
							mine.rank = part.rank;
							mine.tier=part.tier;
							}
						}
					}
				else if (type==6) {
					// Only fills a primary rank still at 0; an existing rank is kept.
					LocaleProfile primary=entry.getEntry(0);
					if (primary!=null && primary.rank==0)
						primary.rank=buffer.readIntField();
					}
				else if (type==7) {
					int level=buffer.readIntField();
					quiz.setTier(level);
					}
				else if (type==8) {
					long last=buffer.readLongField();
					quiz.setLastPlayed(last);
				}
				type=buffer.readNextType();
				}
			}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("PackBody.getProgressFromBuffer() state file is corrupt, so cannot retrieve progress");
			}
		return fresher;
		}

	@Override
	public boolean isPlayable() {
		return true;
		}

	@Override
	public TaggedBuffer writeState(ByteStream output) {
		// Attempts, session start and the language entries are added after the base class's tags.
		TaggedBuffer buffer=super.writeState(output);
		buffer.writeIntField((byte)7,attempts);
		buffer.writeLongField((byte)8,sessionStart);
		buffer.writeObjectArrayField((byte)1, languageEntries, true);
		return buffer;
		}

	@Override
	public void readSummary(ByteStream input) {
		TaggedBuffer buffer=new TaggedBuffer(input,false);
		byte type=buffer.readNextType();
		// Only the first tag is checked; a summary not opening with the language list reads
		// nothing.
		if (type==1) {
			buffer.readArrayField((byte)1, this, false);
			// Example: packId 399 gives 99, so the first language entry's id is set to 1.
			if (packId%100==99) {
				LocaleProfile entry=languageEntries[0];
				entry.languageId=1;
				}
			}
		}

	@Override
	public void readState(ByteStream input,LanguagePack codes,int version) {
		TaggedBuffer buffer=new TaggedBuffer(input,false);
		byte type=buffer.readNextType();
		QuizPack quiz=(QuizPack)codes;
		while (type!=0) {
			if (type==1) {
				LanguageList full=new LanguageList();
				buffer.readArrayField((byte)1, full,true);
				// Compared by position: the same ids in another order count as changed.
				boolean changed=languagesChanged(full.entries);
				if (changed) {
					System.out.println("Handling change of language in state");
					for (Challenge challenge:this.slots) {
						// Each slot's answers are remapped from the current entries to the stored
						// ones; languageEntries itself is left as it was.
						AnswerFactory.getBasicAnswer(challenge).remapCodes(languageEntries,full.entries);
						}
					}
				else {
					// Same languages in the same order, so only ranks are copied by position.
					for (int i=0;i<full.entries.length;i++) {
						languageEntries[i].rank=full.entries[i].rank;
						}
					}
				}
			else if (type==6) {
				LocaleProfile primary=codes.getEntry(0);
				if (primary!=null && primary.rank==0)
					primary.rank=buffer.readIntField();
				}
			else if (type==7) {
				int level=buffer.readIntField();
				quiz.setTier(level);
				}
			else if (type==8) {
				long last=buffer.readLongField();
				quiz.setLastPlayed(last);
				}
			type=buffer.readNextType();
			}
		// Totals are recomputed from the slots afterwards rather than taken from the stream.
		for (int i=0;i<languageEntries.length;i++) {
			updateLanguageCount(i);
			}
		}

	/** The selected country's order; a country whose order has no array falls back to order 0. */
	private PlayOrder countryOrder() {
		// Needs countryIndex to point at a valid entry; at -1 this throws.
		PlayOrder playOrder=playOrders[countryEntries[countryIndex].index];
		return playOrder.playOrder!=null ? playOrder : playOrders[0];
		}

	@Override
	public void advanceTo(int start) {
		// Starting from 0 resets the completed count; a later start keeps adding to it.
		if (start==0) {
			picker.count=0;
			}
		// Stays -1 when no available, uncompleted item remains from start on.
		current=-1;
		PlayOrder playOrder=null;
		if (countryEntries!=null && countryEntries.length>0) {
			playOrder=countryOrder();
			}
		// Walks positions, not slot indexes: each position maps through the country's order, so
		// that order array must cover every slot position.
		while (start<slots.length) {
			int index=playOrder==null?start:playOrder.playOrder[start];
			QuizItem item=(QuizItem)slots[index];
			if (item.isAvailable(languageIndex)) {
				if (!item.isCompleted(languageIndex)) {
					// current holds the position. Example: order {2,0,1} with slot 2 completed and
					// slot 0 not: start 0 counts one completed item, and position 1 becomes
					// current.
					current=start;
					break;
					}
				else 
					picker.count++;
				}
			start++;
			}
		}

	@Override
	public int getLanguageId() {
		// 0 when no language is selected.
		return languageIndex==-1?0:languageEntries[languageIndex].languageId;
		}
	
	@Override
	public LocaleProfile[] readLanguageEntries(ByteStream input) {
		TaggedBuffer buffer=new TaggedBuffer(input,false);
		byte name=buffer.readNextType();
		// Null when the stream does not open with the language list tag.
		if (name==1) {
			LanguageList list=new LanguageList();
			buffer.readArrayField((byte)1,list,false);
			return list.entries;
			}
		else
			return null;
		}

	@Override
	public LocaleProfile[] getLanguageEntries() {
		return languageEntries;
		}

	@Override
	public int getQuestionCount() {
		int count=0;
		for (Challenge item:slots) {
			// With no language selected, -1 is passed through to isAvailable.
			if (((QuizItem)item).isAvailable(languageIndex))
				count++;
			}
		return count;
		}

	// set the language, then the country, by their codes
	@Override
	public void setLanguageAndCountry(String language,String country) {
		// Language comes first because setCountryIndex ends in advanceTo, which filters items by
		// languageIndex.
		setLanguage(language);
		selectCountry(country);
		}

	@Override
	public int countLanguageAnswers() {
		// Needs a selected language; also refreshes that entry's cached total.
		return updateLanguageCount(languageIndex);
		}
	
	public int getLanguageIndex() {
		return languageIndex;
		}
	
	public long getSessionStart() {
		return sessionStart;
		}
	
	// method to find countryIndex from code
	public void selectCountry(String code) {
		selectCountryByCode(code);
		}

	// method to find languageIndex from code
	public int findLanguageIndex(String code) {
		return indexOfLanguage(code);
		}
	
	// select the country with the given code, else the first one
	public void selectCountryByCode(String knownCode) {
		// With no country list, index 0 is still set; setCountryIndex then skips preparing an
		// order.
		if (countryEntries!=null) {
			for (int i=0;i<countryEntries.length;i++) {
				GridCell entry=countryEntries[i].country;
				// Null cells are skipped, and the first matching code wins.
				if (entry!=null && entry.code.equals(knownCode)) {
					setCountryIndex(i);
					return;
					}
				}
			}
		setCountryIndex(0);
		}

	@Override
	public WeightedPicker getPicker() {
		return picker;
		}
	
	// index of the language with the given code, or -1
	public int indexOfLanguage(String code) {
		// The code is turned into a language id and matched against entry ids; the first match
		// wins.
		int id=LanguageIds.fromCode(code);
		for (int i=0;i<languageEntries.length;i++)
			if (languageEntries[i].languageId==id) {
				return i;
				}
		return -1;
		}

	@Override
	public TaggedVisitor getItemVisitor(byte name,int index,boolean write) {
		// The base class handles its own names first; only names it returns null for reach the
		// cases below.
		TaggedVisitor item=super.getItemVisitor(name, index, write);
		if (item!=null)
			return item;
		if (name==1) {
			// A false flag builds new entries; a true flag returns the one already present, so the
			// array and entry must exist.
			if (!write)
				languageEntries[index]=new LocaleProfile();
			return languageEntries[index];
			}
		else if (name==2) {
			if (!write)
				slots[index]=new QuizItem();
			return (TaggedVisitor)slots[index];
			}
		else if (name==5) {
			if (!write)
				playOrders[index]=new PlayOrder();
			// While updating, stored orders are read into the pending array so the loaded
			// playOrders are not overwritten.
			if (updating) {
				pendingPlayOrders[index]=new PlayOrder();
				return pendingPlayOrders[index];
				}
			else
				return playOrders[index];
			}
		return null;
		}

	@Override
	public void visitField(TaggedBuffer buffer,byte tag,boolean write) {
		super.visitField(buffer,tag,write);
		if (tag==1) {
			buffer.readArrayField((byte)1, this, write);
			}
		else if (tag==3) {
			short ids[]=buffer.readShortArrayField();
			// A missing id array leaves an empty country list, which makes play follow slot order.
			countryEntries=new CountryEntry[ids==null?0:ids.length];
			for (int i=0;i<countryEntries.length;i++) {
				countryEntries[i]=new CountryEntry();
				// Tag 4 must come after this tag, since it fills the entries created here.
				countryEntries[i].country=AdaptiveSource.getCountry(ids[i]);
				}
			}
		else if (tag==4) {
			// Each byte is the playOrders row for the country at the same position; there must be
			// no more bytes than countries.
			byte indexes[]=buffer.readBytesField();
			if (indexes!=null)
				for (int i=0;i<indexes.length;i++)
					countryEntries[i].index=indexes[i];
			}
		else if (tag==5) {
			buffer.readArrayField((byte)5, this, write);
			}
		else if (tag==7) {
			attempts=buffer.readIntField();
			}
		else if (tag==8) {
			sessionStart=buffer.readLongField();
			}
		}

	@Override
	public void visitArray(byte name,int length,boolean write) {
		super.visitArray(name, length, write);
		// A false flag allocates the language and play order arrays; a true flag allocates only
		// the pending array, and only while updating.
		if (!write) {
			if (name==1)
				languageEntries=new LocaleProfile[length];
			else if (name==5) 
				playOrders=new PlayOrder[length];
			}
		else {
			if (updating) {
				if (name==5) 
					pendingPlayOrders=new PlayOrder[length];
				}
			}
		}

	@Override
	public void visitObject(TaggedBuffer buffer,boolean isSmall) {
		// The full form writes country ids as shorts and play order rows as bytes; rows must stay
		// within 0..127 to read back unchanged, since 200, for example, is stored as -56.
		if (!isSmall) {
			short[] codes=null;
			byte[] indexes=null;
			if (countryEntries!=null) {
				codes=new short[countryEntries.length];
				indexes=new byte[countryEntries.length];
				}
			if (countryEntries!=null) {
				for (int i=0;i<codes.length;i++) {
					CountryEntry country=countryEntries[i];
					codes[i]=(short)country.country.id;
					indexes[i]=(byte)country.index;
					}
				}
			if (codes!=null) {
				buffer.writeShortArrayField((byte)3,codes);
				buffer.writeByteArrayField((byte)4,indexes);
				}
			}
		// Play orders follow the base class's fields in both the full and the small form.
		super.visitObject(buffer,isSmall);
		if (playOrders!=null)
			buffer.writeObjectArrayField((byte)5, playOrders, isSmall);
		}
	
	@Override
	public void writeHeader(ByteStream output) {
        TaggedBuffer buffer=new TaggedBuffer(output,true);
        // The tier is looked up in the catalog by pack id, not taken from the tier field.
        buffer.writeIntField((byte)2, ItemCatalog.getTier(packId));
        // This time becomes updateTime on readHeader and is what readBody compares state
        // timestamps against.
        long now=System.currentTimeMillis();
        buffer.writeLongField((byte)3,now);
        buffer.writeObjectField((byte)1, this, false);
		}
	
	@Override
	public boolean readHeader(ByteStream source) {
		if (source==null)
			return false;
		TaggedBuffer buffer=new TaggedBuffer(source,false);
		if (!buffer.matchesMagic(MAGIC))
			return false;
		// Tags other than 2, 3 and 1 are ignored; the false flag on tag 1 allocates the arrays and
		// entries that readBody later fills.
		for (byte type=buffer.readNextType();type!=0;type=buffer.readNextType()) {
			if (type==2)
				tier=buffer.readIntField();
			else if (type==3)
				updateTime=buffer.readLongField();
			else if (type==1)
				buffer.readObjectField(this, false);
			}
		return true;
		}
	
	@Override
	public int countAnswered() {
		int language=getLanguageIndex();
		// Same rule as updateLanguageCount, but nothing is cached and an unselected language gives
		// 0.
		if (this.languageIndex==-1)
			return 0;
		int sum=0;
		for (Challenge item:slots) {
			if (((QuizItem)item).isAvailable(language)) {
				if (((QuizItem)item).isCompleted(language))
					sum++;
				}
			}
		return sum;
		}
	
	public void setAttempts(int attempts) {
		this.attempts=attempts;
		}
	
	@Override
	public void writeBody(ByteStream output) {
        TaggedBuffer buffer=new TaggedBuffer(output,true);
        // Saves the header time this progress was written against, so readBody can tell if the
        // header changes later.
        buffer.writeLongField((byte)3,updateTime);
        // The true flag matches readBody, which reads this object into the entries the header
        // created.
        buffer.writeObjectField((byte)1, this, true);
		}
	
	@Override
	public void saveProgress(ByteStream outStream) {
        TaggedBuffer buffer=new TaggedBuffer(outStream,true);
        // Only the language entries are written, in the layout getProgressFromBuffer reads under
        // tag 1.
        buffer.writeObjectArrayField((byte)1, languageEntries, false);
		}
	
	private LocaleProfile findLanguageById(LocaleProfile[] entries,int id) {
		// Returns the first entry with the id, or null.
		for (LocaleProfile candidate:entries)
			if (candidate.languageId==id)
				return candidate;
		return null;
		}
	
	@Override
	public Challenge getChallenge(int index) {
		Challenge item;
		// index is a play position; with countries it is mapped through the selected country's
		// order to a slot.
		if (countryEntries!=null && countryEntries.length>0) {
			item=slots[countryOrder().playOrder[index]];
			}
		else
			item=slots[index];
		return item;
		}
	
	@Override
	public Challenge getCurrentChallenge() {
		// Null once advanceTo has found nothing left to play.
		if (current==-1)
			return null;
		Challenge item;
		if (countryEntries!=null && countryEntries.length>0) {
			item=slots[countryOrder().playOrder[current]];
			}
		else
			item=slots[current];
		return item;
		}
	
	public void markSessionStart() {
		sessionStart=System.currentTimeMillis();
		}
	
	public PlayOrder findPlayOrder() {
		// Null until a body read while updating has allocated pending orders.
		if (pendingPlayOrders==null)
			return null;
		// Needs a valid countryIndex.
		int index=countryEntries[countryIndex].index;
		PlayOrder playOrder=null;
		// Prefers the selected country's row if it has an order array, else the first pending row
		// with one, else null.
		if (index<pendingPlayOrders.length) {
			PlayOrder candidate=pendingPlayOrders[index];
			if (candidate!=null && candidate.playOrder!=null)
				playOrder=candidate;
			}
		if (playOrder==null) {
			for (PlayOrder order:pendingPlayOrders)
				if (order!=null && order.playOrder!=null)
					return order;
			return playOrder;
			}
		return playOrder;
		}
	
	public void setLanguage(String code) {
		// Cleared first; every path below sets it again and recomputes the picker weights, which
		// read the alphabet's letters, so findSpec must find one.
		this.alphabet=null;
		// A single-language pack selects entry 0 whatever code is given, but looks the alphabet up
		// by that code.
		if (languageEntries.length==1) {
			languageIndex=0;
			alphabet=LanguageManager.getInstance().findSpec(code);
			System.out.println("Setting language code for pack to "+code);
			picker.computeWeights(alphabet);
			return;
			}
		int id=LanguageIds.fromCode(code);
		languageIndex=-1;
		for (int i=0;i<languageEntries.length;i++) {
			if (languageEntries[i].languageId==id) {
				languageIndex=i;
				alphabet=LanguageManager.getInstance().findSpec(code);
				System.out.println("Setting language code for pack to "+code);
				picker.computeWeights(alphabet);
				return;
				}
			}		
		// No id matched: falls back to entry 0 and its name, so languageIndex is never -1 after
		// this method.
		languageIndex=0;
		alphabet=LanguageManager.getInstance().findSpec(languageEntries[0].name);
		picker.computeWeights(alphabet);
		System.out.println("Setting language code for pack to "+languageEntries[0].name);
		}
	
	public void markCurrentAnswered() {
		QuizItem item=(QuizItem)getCurrentChallenge();
		// Does nothing when there is no current item.
		if (item!=null)
			item.markAnswered(languageIndex);
		}
	
	public void setCountryIndex(int index) {
		countryIndex=index;
		// Preparing the order is skipped for a negative index, with no countries or before orders
		// load; play always restarts from position 0.
		if (countryIndex>=0 && playOrders!=null && countryEntries!=null && countryEntries.length>0) {
			String name=countryEntries[index].country.code;
			System.out.println("Setting country code for quiz to "+name);
			// Uses the country's own row directly, without the fallback to row 0 that countryOrder
			// applies.
			PlayOrder playOrder=playOrders[countryEntries[index].index];
			playOrder.prepare(this);
			}
		advanceTo(0);
		}
	
	@Override
	public int nextIndex(int index) {
		// Scans the positions after index and returns the next whose item is available and
		// completed in the current language, or -1 past the last slot. Example: from index 2, with
		// positions 3 and 4 uncompleted and 5 completed, the result is 5.
		PlayOrder playOrder=null;
		if (countryEntries!=null && countryEntries.length>0) {
			playOrder=countryOrder();
			}
		while (true) {
			index++;
			if (index>=slots.length)
				return -1;
			QuizItem item=(QuizItem)slots[playOrder==null?index:playOrder.playOrder[index]];
			if (item.isAvailable(languageIndex) && item.isCompleted(languageIndex))
				return index;
			}
		}
	
	@Override
	public int countCurrentAnswered() {
		// Counts items available in the current language, answered or not; 0 with no language.
		if (getLanguageIndex()==-1)
			return 0;
		int count=0;
		for (Challenge item:slots) {
			if (((QuizItem)item).isAvailable(getLanguageIndex()))
				count++;
			}
		return count;
		}
	
	/**
	 * Reads a standalone language list without touching the pack's own entries; each visited item
	 * gets a new LocaleProfile whatever its name or flag.
	 */
	public class LanguageList implements ArrayVisitor {
		public LocaleProfile[] entries;

		@Override
		public void visitArray(byte name, int length, boolean write) {
			if (name==1) {
				entries=new LocaleProfile[length];
				}
			}

		@Override
		public TaggedVisitor getItemVisitor(byte name, int index, boolean write) {
			// visitArray with name 1 must have allocated entries first.
			entries[index]=new LocaleProfile();
			return entries[index];
			}
		}
	
	private boolean languagesChanged(LocaleProfile[] entries) {
		// Example: stored ids {2,1} against current ids {1,2} count as changed.
		if (entries.length!=languageEntries.length)
			return true;
		for (int i=0;i<languageEntries.length;i++) 
			if (languageEntries[i].languageId!=entries[i].languageId)
				return true;
		return false;
		}
	}
