/*
 * Holds two records side by side in one object, each made of String bild and name, a boolean
 * online flag, int alter and aus, and a Bitmap. Fields ending in 2 form the second record. The
 * constructor sets all twelve fields, and each getter or setter reads or replaces one field with
 * no checks, so nulls and any int values are kept as given.
 */
package zenrero.chat.english;

import android.graphics.Bitmap;

public class Search {
	
	String bild;
	String name;
	/**
	 * These initial values never survive construction, because the only constructor assigns every
	 * field.
	 */
	boolean online = false ;
	int alter = 0;
	int aus = 0;
	Bitmap bitmap = null;
	
	String bild2;
	String name2;
	boolean online2 = false ;
	int alter2 = 0;
	int aus2 = 0;
	Bitmap bitmap2 = null;

	/**
	 * Arguments come name first, then bild, which is the reverse of the field order above, so
	 * callers must not swap the two Strings.
	 */
	public Search(String name,String bild,int alter,int aus,boolean online, Bitmap bitmap,
			String name2,String bild2,int alter2,int aus2,boolean online2, Bitmap bitmap2)
	{
		this.bild = bild;
		this.alter = alter;
		this.aus= aus;
		this.name =name;
		this.online = online;
		this.bitmap = bitmap;
		
		this.bild2 = bild2;
		this.alter2 = alter2;
		this.aus2= aus2;
		this.name2 =name2;
		this.online2 = online2;
		this.bitmap2 = bitmap2;
		
	}

	/**
	 * Returns the stored reference itself, so it is null whenever null was passed in or set.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap2() {
		return bitmap2;
	}

	public void setBitmap2(Bitmap bitmap2) {
		this.bitmap2 = bitmap2;
	}

	/**
	 * Accessors for the second record begin here and mirror those for the first.
	 */
	public String getBild2() {
		return bild2;
	}

	public void setBild2(String bild2) {
		this.bild2 = bild2;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public boolean isOnline2() {
		return online2;
	}

	public void setOnline2(boolean online2) {
		this.online2 = online2;
	}

	public int getAlter2() {
		return alter2;
	}

	public void setAlter2(int alter2) {
		this.alter2 = alter2;
	}

	public int getAus2() {
		return aus2;
	}

	public void setAus2(int aus2) {
		this.aus2 = aus2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getBild() {
		return bild;
	}

	public void setBild(String bild) {
		this.bild = bild;
	}

	public int getAlter() {
		return alter;
	}

	public void setAlter(int alter) {
		this.alter = alter;
	}

	public int getAus() {
		return aus;
	}

	public void setAus(int aus) {
		this.aus = aus;
	}

}
