package tellevia.client.schemaeditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "tellevia.client.schemaeditor.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class is first used. A missing bundle makes class
	 * initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
	.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns "!key!" instead of throwing, so an absent message shows up in
			// the text.
			return '!' + key + '!';
		}
	}
}
