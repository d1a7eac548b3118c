package valrono.annotator;

import java.util.ArrayList;
import java.util.HashSet;

public class UnmappableContainer {

	private ArrayList<UnmappedEntry> entries = new ArrayList<UnmappedEntry>();

	/**
	 * constructor for empty container
	 */
	public UnmappableContainer() {
		// nothing to do
	}

	/**
	 * method to add an entry.
	 * @param entry
	 */
	public void addEntry(UnmappedEntry entry) {
		entries.add(entry);
	}

	/**
	 * retrieve a hashset of categories
	 */

	public HashSet<String> getCategories() {
		HashSet<String> categories = new HashSet<String>();
		for (UnmappedEntry entry: entries) {
			categories.add(entry.getLevel0());
		}
		return categories;
	}

	/**
	 * returns all entries for a category
	 * @param category
	 */
	public ArrayList<UnmappedEntry> getEntriesForCategory(String category) {
		ArrayList<UnmappedEntry> matchedEntries = new ArrayList<UnmappedEntry>();
		for (UnmappedEntry entry : entries) {
			if (entry.getLevel0().equals(category)) {
				matchedEntries.add(entry);
			}
		}
		return matchedEntries;
	}

	/**
	 * returns all entries for a category except the given entry
	 * @param category
	 * @param exclude
	 */
	public ArrayList<UnmappedEntry> getEntriesForCategoryExclEntryAsString(String category, UnmappedEntry exclude) {
		ArrayList<UnmappedEntry> matchedEntries = new ArrayList<UnmappedEntry>();
		for (UnmappedEntry entry : entries) {
			if (entry.getLevel0().equals(category) && !exclude.equals(entry)) {
				matchedEntries.add(entry);
			}
		}
		return matchedEntries;
	}

	/** returns the total number of unmappable entries in container
	 */
	public int getTotalEntries() {
		return entries.size();
	}

	private boolean countedCategories = false;
	private int categoryCount;
	/** returns the total number of categories within the unmappable entries
	 */
	public int getTotalCategories() {
		if (countedCategories) return categoryCount;
		categoryCount = 0;
		HashSet<String> seen = new HashSet<String>();
		for (UnmappedEntry entry : entries) {
			String c = entry.getLevel0();
			if (!seen.contains(c))
			{
				seen.add(c);
			}
		}
		categoryCount = seen.size();
		return categoryCount;
	}
}
