package tellevia.client.schemaeditor.ui.views;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the editor's modal dialogs: a titled dialog of a given size whose area is built by
 * createPropertyDialogArea, with an OK button and a cancel button that is left out when its text
 * is empty. Subclasses listen to their own widgets as the SelectionListener.
 */
public abstract class GenericDialog extends Dialog implements SelectionListener {

    private String title;
    private int width;
    private int height;
    private String cancelText = IDialogConstants.CANCEL_LABEL;

    protected GenericDialog(Shell parentShell, String title, int width, int height) {
        super(parentShell);
        // Resizable, so the size from getInitialSize is only the starting size.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.title = title;
        this.width = width;
        this.height = height;
    }

    /**
     * @param cancelText label of the cancel button; "" hides the button
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Builds the controls of the dialog area.
     */
    public abstract void createPropertyDialogArea(Composite composite);

    /**
     * Called when the dialog is closed by its buttons.
     * @param flgCancel true when cancelled
     */
    public abstract void dialogClose(boolean flgCancel);

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    protected Point getInitialSize() {
        return new Point(width, height);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        // The subclass builds its controls inside the area made by Dialog, which has the standard
        // margins.
        createPropertyDialogArea(composite);
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        if (cancelText.length() > 0) {
            createButton(parent, IDialogConstants.CANCEL_ID, cancelText, false);
        }
    }

    protected void okPressed() {
        // dialogClose runs before the shell is closed, so subclasses can still read their widgets.
        dialogClose(false);
        super.okPressed();
    }

    /**
     * Closing with the window's close box or Escape does not go through cancelPressed, so
     * dialogClose is not called then.
     */
    protected void cancelPressed() {
        dialogClose(true);
        super.cancelPressed();
    }
}
