/*
 * Holds one chat entry: the partner's name, the last message text, a styled CharSequence, the
 * gelesen flag and an optional Bitmap that stays null unless one is passed in or set. All fields
 * are package-visible and can be changed through setters without any null checks.
 */
package zenrero.chat.english;

import android.graphics.Bitmap;

public class Chat {
	String chatpartner;
	boolean gelesen;
	Bitmap bitmap = null;
	String lastmessage;
	CharSequence styledText;
	
	
	public Chat(CharSequence styledText, String chatpartner, boolean gelesen, String lastmessage, Bitmap bitmap)
	{
		
		this.styledText = styledText;
		this.chatpartner = chatpartner;
		this.gelesen = gelesen;
		this.lastmessage = lastmessage;
		this.bitmap = bitmap;
		
	}
	
	public String getLastmessage() {
		return lastmessage;
	}


	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}


	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}


	public CharSequence getStyledText() {
		return styledText;
	}

	/**
	 * Returns the same field as getLastmessage; the two getters differ only in capitalisation.
	 */
	public String getLastMessage() {
		return lastmessage;
	}

	public void setStyledText(CharSequence styledText) {
		this.styledText = styledText;
	}

	public String getChatpartner() {
		return chatpartner;
	}

	public void setChatpartner(String chatpartner) {
		this.chatpartner = chatpartner;
	}

	public boolean isGelesen() {
		return gelesen;
	}

	public void setGelesen(boolean gelesen) {
		this.gelesen = gelesen;
	}

}
