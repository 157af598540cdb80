package tellevia.client.schemaeditor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the schema editor bundle. Resources of the bundle (settings, template, icons)
 * are found through it.
 */
public class SchemaEditorPlugin extends AbstractUIPlugin {
	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "tellevia.client.schemaeditor"; //$NON-NLS-1$
	/** The shared instance, null until the bundle is started. */
	private static SchemaEditorPlugin plugin = null;

	/**
	 * plugin is set only after super.start succeeds, and cleared before super.stop. Outside that
	 * span getDefault returns null.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static SchemaEditorPlugin getDefault() {
		return plugin;
	}
}
