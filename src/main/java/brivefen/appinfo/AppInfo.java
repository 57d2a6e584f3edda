/*
 * Holds the display and file data for one installed package: label, icon, package and version, APK
 * path and File, a selection flag and a stored modification time. The code that scans packages
 * fills these through setters. The static comparators sort lists of these records by label, by the
 * stored lastModified value or by the File's length, each in both directions. Each comparator
 * casts its two arguments and passes them to compareItems. If reading the key throws, compareItems
 * returns 0, so that pair counts as equal.
 */
package brivefen.appinfo;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Comparator;

public class AppInfo {

	private String name;
	private Drawable icon;
	private String packageName;
	private String versionName;
	private int versionCode = 0;
	private String sourcePath;
	private File file;
	private PackageInfo packageInfo;
	private boolean selected;
	/**
	 * Only the time comparators read this value, and it is never derived from the file here. An
	 * item whose setter was never called sorts as time 0.
	 */
	private long lastModified;
	/**
	 * Stays 0, as in FileInfo until its setPosition is called.
	 */
	private int position = 0;
	
	public int getPosition() {
		return position;
	}
	public long getLastModified() {
		return lastModified;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}


	public void setIcon(Drawable icon) {
		this.icon = icon;
	}


	public void setFile(File file) {
		this.file = file;
	}


	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public String getSourcePath() {
		return sourcePath;
	}


	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	public File getFile() {
		return file;
	}


	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getName() {
		return name;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getVersionName() {
		return versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public Drawable getIcon() {
		return icon;
	}
	
	/**
	 * Compares labels ignoring case: "apple" against "Banana" gives a negative result, so apple
	 * comes first. A null label on either side throws inside the try, and the pair then counts as
	 * equal.
	 */
	public static Comparator<AppInfo> byNameAsc = new Comparator() {
		// The casts sit outside the try, so an argument that is not an AppInfo still throws
		// ClassCastException out of compare.
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((AppInfo)arg0,(AppInfo)arg1);
		}
		public int compareItems(AppInfo item1, AppInfo item2) {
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
	 * Same as byNameAsc with the operands swapped, so "Banana" comes before "apple".
	 */
	public static Comparator<AppInfo> byNameDesc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((AppInfo)arg0,(AppInfo)arg1);
		}
		public int compareItems(AppInfo item1, AppInfo item2) {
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
	 * Compares the second stored time with the first, so the newest comes first: times 100 and 200
	 * give 200.compareTo(100) = 1, which places the second item ahead.
	 */
	public static Comparator<AppInfo> byTimeDesc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((AppInfo)arg0,(AppInfo)arg1);
		}
		public int compareItems(AppInfo item1, AppInfo item2) {
			int compare = 0;
		    try {
		        Long compare1 = item1.getLastModified();
		        Long compare2 = item2.getLastModified();
		        compare = compare2.compareTo(compare1);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};
	/**
	 * Oldest first: the operands are in natural order, so 100 sorts before 200.
	 */
	public static Comparator<AppInfo> byTimeAsc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((AppInfo)arg0,(AppInfo)arg1);
		}
		public int compareItems(AppInfo item1, AppInfo item2) {
			int compare = 0;
		    try {
		        Long compare1 = item1.getLastModified();
		        Long compare2 = item2.getLastModified();
		        compare = compare1.compareTo(compare2);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return compare;
		}
	};
	/**
	 * Compares APK sizes in bytes, largest first. File.length() returns 0 for a missing file, so
	 * such entries sort as empty. A null File throws inside the try, and the pair counts as equal.
	 */
	public static Comparator<AppInfo> bySizeDesc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			
			return compareItems((AppInfo)arg0,(AppInfo)arg1);
			
		}
		public int compareItems(AppInfo item1, AppInfo item2) {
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
	/**
	 * Smallest first; the edge cases are the same as for bySizeDesc.
	 */
	public static Comparator<AppInfo> bySizeAsc = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			
			return compareItems((AppInfo)arg0,(AppInfo)arg1);
			
		}
		public int compareItems(AppInfo item1, AppInfo item2) {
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
}
