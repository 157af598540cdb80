/*
 * Lets the user build the column list of a CSV expression: the schema's xpaths are listed on the
 * left, buttons in the middle add, delete, move, save and generate, and the table on the right
 * shows and edits each column's name and xpath. Every button press goes through widgetSelected,
 * which changes the MispSchemaCx in place and then redraws the table. Files are written by
 * MispSchemaCxAccess with the charset and encoding from SchemaEditorViewProp. The XSLT names come
 * from the definition file's name, so the XSLT button saves first when no file is set yet. With
 * the cancel text emptied and dialogClose empty, saving happens only through the buttons.
 */
package tellevia.client.schemaeditor.ui.views;

import java.io.File;

import tellevia.bus.processor.csv.MispSchemaCx;
import tellevia.bus.processor.csv.MispSchemaCxAccess;
import tellevia.bus.processor.csv.MispSchemaUtil;
import tellevia.bus.processor.csv.MispSchemaCx.MispSchemaCxColumn;
import tellevia.client.schemaeditor.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The CSV expression editor: the columns (name, xpath) of a MispSchemaCx, filled from the xpaths of
 * its schema, saved as a definition file and turned into the three XSLT files.
 */
public class CsvxEditorDialog extends GenericDialog {

    /** Table tooltip where a cell has neither a validation message nor a tip. */
    public String toolTipNoneTblText = Messages.getString("SchemaEditorView.0"); //$NON-NLS-1$

    /**
     * The definition being edited: the table's input and the source of the xpath list, changed in
     * place by the buttons and the cell modifier.
     */
    private MispSchemaCx cx;
    /** The definition file, null until saved. */
    private String fileName;
    /**
     * Gives the charset and encoding used both for the definition file and for the three XSLT
     * files.
     */
    private SchemaEditorViewProp prop;
    private MispSchemaCxAccess access = new MispSchemaCxAccess();
    /**
     * A multi-selection list, so several xpaths can be turned into columns with one press of Add.
     */
    private List lstXpath;
    private TableViewer viewer;
    private Button btnAdd;
    private Button btnDel;
    private Button btnUp;
    private Button btnDown;
    private Button btnSave;
    private Button btnXslt;

    /**
     * fileName may be null, in which case the first save asks for a file.
     */
    public CsvxEditorDialog(Shell parentShell, MispSchemaCx cx, String fileName, SchemaEditorViewProp prop) {
        super(parentShell, Messages.getString("CsvxEditorDialog.0"), 800, 500); //$NON-NLS-1$
        // An empty cancel text makes GenericDialog leave the cancel button out, so the dialog
        // closes only with OK.
        setCancelText(""); //$NON-NLS-1$
        this.cx = cx;
        this.fileName = fileName;
        this.prop = prop;
    }

    public void createPropertyDialogArea(Composite composite) {
        // Three grid columns: the xpath list, the button column and the column table.
        composite.setLayout(SwtUtil.makeGridLayout(3));
        lstXpath = new List(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        lstXpath.setLayoutData(SwtUtil.makeHorVarGridData(220, 300, 1));
        // Each xpath entry of the schema is added to the list in the order the utility returns
        // them.
        java.util.List xpaths = MispSchemaUtil.getXPathList(cx.getSchema(), ""); //$NON-NLS-1$
        for (int cnt = 0; cnt < xpaths.size(); cnt++) {
            lstXpath.add(((MispSchemaUtil.MispSchemaXpath)xpaths.get(cnt)).getXpath());
        }

        Composite buttons = new Composite(composite, SWT.NONE);
        buttons.setLayout(SwtUtil.makeGridLayout(1));
        btnAdd = makeButton(buttons, "CsvxEditorDialog.1"); //$NON-NLS-1$
        btnDel = makeButton(buttons, "CsvxEditorDialog.2"); //$NON-NLS-1$
        btnUp = makeButton(buttons, "CsvxEditorDialog.3"); //$NON-NLS-1$
        btnDown = makeButton(buttons, "CsvxEditorDialog.4"); //$NON-NLS-1$
        btnSave = makeButton(buttons, "CsvxEditorDialog.5"); //$NON-NLS-1$
        btnXslt = makeButton(buttons, "CsvxEditorDialog.6"); //$NON-NLS-1$

        // Single selection, since Delete, Up and Down act on the first selected row only.
        viewer = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = viewer.getTable();
        table.setLayoutData(SwtUtil.makeHorVarGridData(420, 300, 1));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        String[] titles = {Messages.getString("SchemaEditorView.7"), Messages.getString("SchemaEditorView.11"), "xpath"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (int cnt = 0; cnt < titles.length; cnt++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(titles[cnt]);
            column.setWidth(cnt == 0 ? 50 : 180);
        }
        // Column 0 gets an empty property and a null cell editor, which keeps the position
        // read-only; the cell modifier switches on "name" and "xpath".
        viewer.setColumnProperties(new String[] {"", "name", "xpath"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        viewer.setCellEditors(new CellEditor[] {null, new TextCellEditor(table), new TextCellEditor(table)});
        viewer.setContentProvider(new CsvxEditorDialogProvider.CxColumnContentProvider());
        viewer.setLabelProvider(new CsvxEditorDialogProvider.CxColumnLabelProvider());
        viewer.setCellModifier(new CsvxEditorDialogProvider.CxColumnCellModifier(this));
        table.addMouseMoveListener(new TableMouseMoveListener(this, viewer));
        // The content provider turns the cx columns into TableObject rows.
        viewer.setInput(cx);
    }

    private Button makeButton(Composite parent, String key) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(Messages.getString(key));
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every button reports to this dialog's widgetSelected.
        button.addSelectionListener(this);
        return button;
    }

    /**
     * Shows the columns again after a change.
     */
    public void refresh() {
        viewer.refresh();
    }

    public void widgetSelected(SelectionEvent e) {
        // col stays null when no row is selected; Delete, Up and Down then do nothing.
        Object item = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
        MispSchemaCxColumn col = (item == null) ? null : (MispSchemaCxColumn)((TableObject)item).getData();
        if (e.widget == btnAdd) {
            String[] selected = lstXpath.getSelection();
            for (int cnt = 0; cnt < selected.length; cnt++) {
                // Each selected xpath becomes a new column whose name is the last path step with
                // any "@" removed, e.g. "/order/item/@code" gives "code"; an xpath without "/"
                // keeps its whole text.
                MispSchemaCxColumn added = cx.addCxColumn(-1);
                added.setXpath(selected[cnt]);
                added.setName(selected[cnt].substring(selected[cnt].lastIndexOf('/') + 1).replaceAll("@", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else if (e.widget == btnDel && col != null) {
            cx.delCxColumn(col);
        } else if ((e.widget == btnUp || e.widget == btnDown) && col != null) {
            // Up moves the column by -1 and Down by +1.
            cx.moveCxColumn(col, (e.widget == btnUp) ? -1 : 1);
        } else if (e.widget == btnSave) {
            save();
        } else if (e.widget == btnXslt && (fileName != null || save())) {
            createXslt();
        }
        // The table is redrawn after every button, whatever branch ran.
        refresh();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void dialogClose(boolean flgCancel) {
    }

    /**
     * Shows the validation messages of all columns, if there are any.
     */
    private void showValidation() {
        // Collects one "name: message" line per column with a non-empty validate(false) result;
        // nothing is shown when all columns pass.
        String msg = ""; //$NON-NLS-1$
        for (int cnt = 0; cnt < cx.getCxColumnSize(); cnt++) {
            MispSchemaCxColumn col = cx.getCxColumn(cnt);
            String validate = col.validate(false);
            if (validate.length() > 0) {
                msg += col.getName() + ": " + validate + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (msg.length() > 0) {
            TextMessageDialog dialog = new TextMessageDialog(getShell(), Messages.getString("SchemaEditorView.25")); //$NON-NLS-1$
            dialog.setMsg(msg);
            dialog.open();
        }
    }

    /**
     * Saves the definition, asking for a file the first time.
     * @return true when saved
     */
    private boolean save() {
        // Only the first save asks for a file; later saves reuse fileName.
        if (fileName == null) {
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setFilterExtensions(new String[] {"*." + MispSchemaCxAccess.DFT_FILE_EXT}); //$NON-NLS-1$
            // SWT then asks before overwriting an existing file.
            dialog.setOverwrite(true);
            fileName = dialog.open();
            // A cancelled dialog leaves fileName null, so the next save asks again.
            if (fileName == null) {
                return false;
            }
        }
        // import locations follow the definition file, as for a schema file
        cx.getSchema().setFilePathUpdateReference(new File(fileName).getAbsolutePath());
        cx.getSchema().adjustImportPath();
        // Validation messages are shown but do not stop the save.
        showValidation();
        boolean rc = access.saveSchemaCxToXml(cx, fileName, prop.getCxCharSet(), prop.getCxEncoding());
        report(rc, "CsvxEditorDialog.7", fileName); //$NON-NLS-1$
        return rc;
    }

    /**
     * Writes the three XSLT files beside the definition file.
     */
    private void createXslt() {
        // Validation is only shown; the XSLT files are written regardless.
        showValidation();
        // The definition extension is cut off to get the base, so "dir/orders." plus that
        // extension yields "dir/orders_csv2xml.xsl" and its two siblings; any other name is used
        // whole.
        String base = fileName.endsWith("." + MispSchemaCxAccess.DFT_FILE_EXT) //$NON-NLS-1$
            ? fileName.substring(0, fileName.length() - MispSchemaCxAccess.DFT_FILE_EXT.length() - 1) : fileName;
        String csv2xml = base + "_csv2xml.xsl"; //$NON-NLS-1$
        String deleteNull = base + "_deletenull.xsl"; //$NON-NLS-1$
        String xml2csv = base + "_xml2csv.xsl"; //$NON-NLS-1$
        boolean rc = access.createXsltCsv2Xml(cx, csv2xml, prop.getCxCharSet(), prop.getCxEncoding());
        // The call comes before "&& rc" so each file is still attempted after an earlier one
        // failed, while rc ends true only when all three succeed.
        rc = access.createXsltDeleteNullTag(cx, deleteNull, prop.getCxCharSet(), prop.getCxEncoding()) && rc;
        rc = access.createXsltXml2Csv(cx, xml2csv, prop.getCxCharSet(), prop.getCxEncoding()) && rc;
        report(rc, "CsvxEditorDialog.8", csv2xml + "\n" + deleteNull + "\n" + xml2csv); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Success shows the message of key followed by the files; failure shows the common write-error
     * text with the files and does not use key.
     */
    private void report(boolean rc, String key, String files) {
        if (rc) {
            MessageDialog.openInformation(getShell(), Messages.getString("CsvxEditorDialog.0"), Messages.getString(key) + "\n" + files); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            MessageDialog.openError(getShell(), Messages.getString("SchemaEditorView.21"), Messages.getString("SchemaEditorView.26") + files); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
