/*
 * Shows a message in a read-only, multi-line, scrollable text box inside a GenericDialog.
 */
package tellevia.client.schemaeditor.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextMessageDialog extends GenericDialog{

    public Shell parentShell;
    private Text   txtMsg;
    private String msg;
    
    protected TextMessageDialog(Shell parentShell, String title) {
        super(parentShell, title,600,200);
        super.setCancelText("");
        this.parentShell = parentShell;
    }
    
    public void createPropertyDialogArea(Composite composite) {
        composite.setLayout(SwtUtil.makeGridLayout(1));
        txtMsg = new Text(composite,SWT.BORDER|SWT.READ_ONLY|SWT.MULTI|
                          SWT.V_SCROLL|SWT.H_SCROLL);
        txtMsg.setLayoutData(SwtUtil.makeHorVarGridData(500,100,1));
        // msg is read only when the area is built, so setMsg must be called before the dialog
        // creates its contents. A null message shows as empty text.
        txtMsg.setText(msg==null ? "" : msg);
    }

    /**
     * The close and selection callbacks do nothing; the dialog only displays text.
     */
    public void dialogClose(boolean flgCancel) {
    }

    public void widgetSelected(SelectionEvent e) {
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * @return Returns the msg.
     */
    public String getMsg() {
        return msg;
    }
    /**
     * @param msg The msg to set.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
