package tellevia.client.schemaeditor;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Enos Schema Editor System.
 * This class controls all aspects of the application's execution
 */
public class Application implements IPlatformRunnable {
	/**
	 * Application execute first scheme file name.
	 */
	public static String firstFile = null;
	
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
     */
    public Object run(Object args) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
        	// With "-pdelaunch" first, the file name is the second argument; otherwise it is the
        	// first. With no arguments firstFile stays null.
        	Object []argsArray = (Object[])args;
        	if (argsArray.length > 0) {
        		if (argsArray[0].equals("-pdelaunch")) {//Is PDE launch ?
        			if (argsArray.length > 1)
        				firstFile = (String)argsArray[1];
        		} else
        			firstFile = (String)argsArray[0];
        	}
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // A workbench restart request is passed on as the platform restart code.
            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IPlatformRunnable.EXIT_RESTART;
            }
            return IPlatformRunnable.EXIT_OK;
        } finally {
            // Runs on every exit path, including exceptions.
            display.dispose();
        }
    }
}
