/*
 * Keeps an ordered list of tab UUIDs and saves it through AppPreferences as two longs per entry
 * plus a count. With the default prefix, entry 0 goes under "tabsHistoryStack 0 MOST" and
 * "tabsHistoryStack 0 LEAST", and the count under "tabsHistoryStacksize".
 */
package unnamed;

import java.util.ArrayList;
import java.util.UUID;

public class TabHistory extends ArrayList<UUID> {
	
	enum HistoryKeyPart {
		MOST, LEAST
	}

	private String buildKey(String saveTo, int i, HistoryKeyPart mostLeast) {
				
		return saveTo + " " + i + " " + mostLeast;		
	}
	
	public void saveHistory() {
		saveHistoryTo("tabsHistoryStack");
	}
	
	public void saveHistoryTo(String saveTo) {
		AppPreferences p = AppPreferences.getInstance();
		// All writes are buffered between beginEdit and endEdit, so the entries and the size go
		// into one edit.
		p.beginEdit();
		for (int i = 0; i < size(); i++) {
			p.putLongBuffered(buildKey(saveTo, i, HistoryKeyPart.MOST), super.get(i).getMostSignificantBits());
			p.putLongBuffered(buildKey(saveTo, i, HistoryKeyPart.LEAST), super.get(i).getLeastSignificantBits());
			DebugLog.debugLog("SAVERESTORE", "saved to "+buildKey(saveTo, i, HistoryKeyPart.MOST) + " and "+
					buildKey(saveTo, i, HistoryKeyPart.LEAST)+ "=" + super.get(i));
		}
		p.putIntBuffered(saveTo + "size", super.size());
		p.endEdit();
	}
	
	public void restoreHistory() {
		restoreHistoryFrom("tabsHistoryStack");
	}
	
	/**
	 * Restored entries are appended to whatever the list already holds, and an entry with either
	 * half equal to 0 is skipped.
	 */
	public void restoreHistoryFrom(String key) {
		AppPreferences p = AppPreferences.getInstance();
		int size = p.getInt(key + "size", 0);
		for(int i = 0; i < size; i++) {
			Long most  = p.getLong(buildKey(key, i, HistoryKeyPart.MOST), 0l);
			Long least = p.getLong(buildKey(key, i, HistoryKeyPart.LEAST), 0l);
			if(most != 0l && least != 0l) {
				super.add(new UUID(most, least));
				DebugLog.debugLog("SAVERESTORE", "restored from "+buildKey(key, i, HistoryKeyPart.MOST) + " and "+
						buildKey(key, i, HistoryKeyPart.LEAST) + "=" + get(size()-1));
			}
		}
	}
	
	/**
	 * Removes every occurrence, then merges neighbours that are now equal: [A, B, A] without B
	 * becomes [A].
	 */
	public void removeEntry(UUID id) {
		while(super.remove(id));
		removeAdjacentDuplicates();
	}
	
	public UUID peekLast() {
		if(super.size() > 0) {
			return super.get(super.size()-1);
		} else {
			return null;
		}
	}
	
	private void removeAdjacentDuplicates() {
		for(int i = 0; i < size() - 1; i++) {
			while(i + 1 < size() && super.get(i).equals(super.get(i+1))) {
				remove(i+1);
			}
		}
	}
	
	
}
