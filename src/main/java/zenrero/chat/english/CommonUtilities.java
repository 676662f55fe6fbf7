package zenrero.chat.english;

/**
 * Final holder for app-wide constants. It keeps no instance state.
 */
public final class CommonUtilities {

	  /**
     * Google API project id registered to use GCM.
     */
	
	 public static final String SENDER_ID = "YOUR_SENDER_ID";
}
