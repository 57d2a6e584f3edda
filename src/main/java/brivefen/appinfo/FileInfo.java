/*
 * Holds the display data for one file entry: label, icon, package and version, the File, a
 * selection flag and a position. Its static comparators sort lists by label, by modification time
 * or by size, each in both directions. Unlike AppInfo, the time comparators call
 * File.lastModified() at each comparison instead of reading a stored value. Each comparator casts
 * its arguments and passes them to compareItems, which returns 0 when reading a key throws.
 */
package brivefen.appinfo;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Comparator;

public class FileInfo {

	
	private String name;
	private Drawable icon;
	private String packageName;
	private String versionName;
	private File file;
	private boolean selected;
	private int position = 0;
	private int versionCode;
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return selected;
	}
	public File getFile() {
		return file;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getName() {
		return name;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getVersionName() {
		return versionName;
	}
	public Drawable getIcon() {
		return icon;
	}
	
	/**
	 * Compares labels ignoring case, A to Z. A null label throws inside the try, and the pair
	 * counts as equal.
	 */
	public static Comparator<FileInfo> byNameAsc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((FileInfo)arg0,(FileInfo)arg1);
		}
		public int compareItems(FileInfo item1, FileInfo item2) {
			int compare = 0;
		    try {
		        String compare1 = item1.getName();
		        String compare2 = item2.getName();
		        compare = compare1.compareToIgnoreCase(compare2);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};

	/**
	 * The reverse of byNameAsc: the second label is compared with the first, giving Z to A.
	 */
	public static Comparator<FileInfo> byNameDesc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((FileInfo)arg0,(FileInfo)arg1);
		}
		public int compareItems(FileInfo item1, FileInfo item2) {
			int compare = 0;
		    try {
		        String compare1 = item1.getName();
		        String compare2 = item2.getName();
		        compare = compare2.compareToIgnoreCase(compare1);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};

	/**
	 * Reads each file's modification time from disk on every comparison, newest first. A missing
	 * file reports 0 and so sorts last. A null File throws inside the try and counts as equal.
	 */
	public static Comparator<FileInfo> byTimeDesc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((FileInfo)arg0,(FileInfo)arg1);
		}
		public int compareItems(FileInfo item1, FileInfo item2) {
			int compare = 0;
		    try {
		        Long compare1 = item1.getFile().lastModified();
		        Long compare2 = item2.getFile().lastModified();
		        compare = compare2.compareTo(compare1);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};
	/**
	 * Oldest first. A missing file reports 0 and so sorts at the front.
	 */
	public static Comparator<FileInfo> byTimeAsc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((FileInfo)arg0,(FileInfo)arg1);
		}
		public int compareItems(FileInfo item1, FileInfo item2) {
			int compare = 0;
			try {
				Long compare1 = item1.getFile().lastModified();
				Long compare2 = item2.getFile().lastModified();
				compare = compare1.compareTo(compare2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return compare;
		}
	};
	/**
	 * Compares lengths in bytes, smallest first; a missing file reports length 0 and so sorts at
	 * the front.
	 */
	public static Comparator<FileInfo> bySizeAsc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			
			return compareItems((FileInfo)arg0,(FileInfo)arg1);
			
		}
		public int compareItems(FileInfo item1, FileInfo item2) {
			int compare = 0;
		    try {
		        Long compare1 = item1.getFile().length();
		        Long compare2 = item2.getFile().length();
		        compare = compare1.compareTo(compare2);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};
	
	/**
	 * Largest first: a 5000-byte file against a 200-byte one gives 5000.compareTo(200) = 1, so the
	 * larger file goes ahead.
	 */
	public static Comparator<FileInfo> bySizeDesc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			
			return compareItems((FileInfo)arg0,(FileInfo)arg1);
			
		}
		public int compareItems(FileInfo item1, FileInfo item2) {
			int compare = 0;
		    try {
		        Long compare1 = item1.getFile().length();
		        Long compare2 = item2.getFile().length();
		        compare = compare2.compareTo(compare1);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};
	
}
