/*
 * The schema under edit is kept with a clone taken at the last open or save, and comparing the two
 * decides whether saving is needed and whether the title carries an asterisk. Controls are built
 * once in createPartControl; afterwards header edits, context menu operations, cell edits, undo
 * and redo and XSD import all hand the change to the SchemaEditorViewOperation instance and then
 * call refreshAll, which rebinds the viewers to currSchema. The public File, Edit and Tool methods
 * are what the menu actions call. Files are read and written with the charsets from
 * SchemaEditorViewProp, and a failure is logged and shown in a message box.
 */
package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchema;
import tellevia.bus.processor.csv.MispSchemaAccess;
import tellevia.bus.processor.csv.MispSchemaCx;
import tellevia.bus.processor.csv.MispSchemaCxAccess;
import tellevia.bus.processor.csv.MispSchema.MispSchemaAttribute;
import tellevia.bus.processor.csv.MispSchema.MispSchemaComplexType;
import tellevia.bus.processor.csv.MispSchema.MispSchemaElement;
import tellevia.bus.processor.csv.MispSchema.MispSchemaImport;
import tellevia.bus.processor.csv.MispSchema.MispSchemaNamespace;
import tellevia.client.schemaeditor.Application;
import tellevia.client.schemaeditor.ApplicationWorkbenchWindowAdvisor;
import tellevia.client.schemaeditor.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * The schema editor view: holds the current schema and its file, shows the schema header, the
 * namespace, import, complex type, attribute and element tables and the complex type detail tree,
 * and runs the File, Edit and Tool commands. Every change goes through SchemaEditorViewOperation,
 * which keeps the undo history.
 */
public class SchemaEditorView extends ViewPart {
    private static Log log = LogFactory.getLog(SchemaEditorView.class);

    /**
     * The menu actions look this view up by this id.
     */
    public static final String ID = "tellevia.client.schemaeditor.ui.views.SchemaEditorView"; //$NON-NLS-1$
    /** Settings file inside the bundle. */
    private static final String PROP_FILE = "schemaeditor.properties"; //$NON-NLS-1$
    /** Template of File > New inside the bundle. */
    private static final String TEMPLATE_FILE = "template/template.csv"; //$NON-NLS-1$
    /**
     * The same separator, quote and comment characters are used for loading and saving, so a saved
     * file reads back with the same settings.
     */
    private static final char CSV_SEPARATOR = ',';
    private static final char CSV_QUOTE = '"';
    private static final char CSV_COMMENT = '#';
    /**
     * The first filter entry joins two patterns with ";" in one filter; the second lists all
     * files.
     */
    private static final String[] CSV_EXTENSIONS = {"*.dfs;*.csv", "*.*"}; //$NON-NLS-1$ //$NON-NLS-2$

    /** Cell images for valid and invalid values, made with the view's controls. */
    public static Image validImg = null;
    /**
     * Static so the label providers can read them; both are null until createPartControl loads
     * them.
     */
    public static Image invalidImg = null;
    /** Table tooltip where a cell has neither a validation message nor a tip. */
    public String toolTipNoneTblText = Messages.getString("SchemaEditorView.0"); //$NON-NLS-1$

    private MispSchemaAccess access = new MispSchemaAccess();
    /**
     * Field initializers run in order, so prop is loaded before operation is built with it.
     */
    private SchemaEditorViewProp prop = SchemaEditorViewProp.loadProp(PROP_FILE);
    private SchemaEditorViewOperation operation = new SchemaEditorViewOperation(this, prop);
    /** The schema being edited, null when none is open. */
    private MispSchema currSchema = null;
    /** A copy of the schema as last opened or saved, for isNeedSave. */
    private MispSchema savedSchema = null;
    /** The schema file, null for a schema not saved yet. */
    private String currFile = null;

    /**
     * Null until createPartControl runs; refreshAll and setFocus check it, so they can be called
     * before the controls exist or after they are disposed.
     */
    private Composite top = null;
    private Text txtId;
    private Text txtTns;
    private Text txtFtName;
    private Combo cmbFtType;
    private Text txtAnnotation;
    private TableViewer nsViewer;
    private TableViewer imViewer;
    private TableViewer ctViewer;
    private TableViewer attrViewer;
    private TableViewer emViewer;
    private TreeViewer detailViewer;

    public void createPartControl(Composite parent) {
        // The images are loaded before any viewer is filled, because the label providers use them
        // when drawing cells.
        validImg = SwtUtil.loadImg("icons/valid.gif"); //$NON-NLS-1$
        invalidImg = SwtUtil.loadImg("icons/invalid.gif"); //$NON-NLS-1$
        top = new Composite(parent, SWT.NONE);
        top.setLayout(SwtUtil.makeGridLayout(1));

        Group header = new Group(top, SWT.NONE);
        header.setText(Messages.getString("SchemaEditorView.1")); //$NON-NLS-1$
        // Four grid columns hold two label and field pairs per row; the annotation spans three so
        // its label and field fill a whole row.
        header.setLayout(SwtUtil.makeGridLayout(4));
        header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtId = (Text)addHeaderField(header, "SchemaEditorView.2", new Text(header, SWT.BORDER), SchemaEditorViewOperation.OP_SCHEMA_ID, 1); //$NON-NLS-1$
        txtTns = (Text)addHeaderField(header, "SchemaEditorView.3", new Text(header, SWT.BORDER), SchemaEditorViewOperation.OP_SCHEMA_TNS, 1); //$NON-NLS-1$
        txtFtName = (Text)addHeaderField(header, "SchemaEditorView.4", new Text(header, SWT.BORDER), SchemaEditorViewOperation.OP_SCHEMA_FT_NAME, 1); //$NON-NLS-1$
        cmbFtType = (Combo)addHeaderField(header, "SchemaEditorView.5", new Combo(header, SWT.DROP_DOWN), SchemaEditorViewOperation.OP_SCHEMA_FT_TYPE, 1); //$NON-NLS-1$
        txtAnnotation = (Text)addHeaderField(header, "SchemaEditorView.6", new Text(header, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL), SchemaEditorViewOperation.OP_SCHEMA_ANNOTATION, 3); //$NON-NLS-1$
        ((GridData)txtAnnotation.getLayoutData()).heightHint = 32;

        // The left pane stacks the namespace, import and complex type tables; the right pane
        // stacks the attribute and element tables and the detail tree.
        SashForm sash = new SashForm(top, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        SashForm left = new SashForm(sash, SWT.VERTICAL);
        SashForm right = new SashForm(sash, SWT.VERTICAL);
        String no = Messages.getString("SchemaEditorView.7"); //$NON-NLS-1$
        String uri = Messages.getString("SchemaEditorView.9"); //$NON-NLS-1$
        String name = Messages.getString("SchemaEditorView.11"); //$NON-NLS-1$
        String type = Messages.getString("SchemaEditorView.13"); //$NON-NLS-1$

        // The number column gets an empty property, so createTable gives it no cell editor.
        nsViewer = createTable(left, "SchemaEditorView.14", new String[] {no, Messages.getString("SchemaEditorView.8"), uri}, new String[] {"", "prefix", "uri"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        nsViewer.setContentProvider(new SchemaEditorViewProvider.NamespaceContentProvider());
        nsViewer.setLabelProvider(new SchemaEditorViewProvider.NamespaceLabelProvider());
        nsViewer.setCellModifier(new SchemaEditorViewProvider.NamespaceCellModifier(this, nsViewer));
        // The op and enable-type arrays are parallel; the namespace, import and complex type menus
        // pass no parent viewer.
        createMenu(null, nsViewer, new int[] {SchemaEditorViewOperation.OP_NS_ADD, SchemaEditorViewOperation.OP_NS_DEL},
            new int[] {TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_SELECTED});

        imViewer = createTable(left, "SchemaEditorView.15", new String[] {no, uri, Messages.getString("SchemaEditorView.10")}, new String[] {"", "uri", "location"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        imViewer.setContentProvider(new SchemaEditorViewProvider.ImportContentProvider());
        imViewer.setLabelProvider(new SchemaEditorViewProvider.ImportLabelProvider());
        imViewer.setCellModifier(new SchemaEditorViewProvider.ImportCellModifier(this, imViewer));
        // OP_NONE entries become separators in createMenu; their enable type only fills the slot.
        createMenu(null, imViewer, new int[] {SchemaEditorViewOperation.OP_IM_ADD, SchemaEditorViewOperation.OP_IM_ADD_FILE,
            SchemaEditorViewOperation.OP_IM_DEL, SchemaEditorViewOperation.OP_NONE,
            SchemaEditorViewOperation.OP_IM_RELOAD, SchemaEditorViewOperation.OP_IM_RELOCATION},
            new int[] {TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_ALWAYS,
            TableViewerMenuListener.ENABLE_TYPE_SELECTED, TableViewerMenuListener.ENABLE_TYPE_ALWAYS,
            TableViewerMenuListener.ENABLE_TYPE_SELECTED, TableViewerMenuListener.ENABLE_TYPE_SELECTED});

        ctViewer = createTable(left, "SchemaEditorView.16", new String[] {no, name, Messages.getString("SchemaEditorView.12")}, new String[] {"", "name", "extension"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        ctViewer.setContentProvider(new SchemaEditorViewProvider.ComplexTypeContentProvider());
        ctViewer.setLabelProvider(new SchemaEditorViewProvider.ComplexTypeLabelProvider());
        ctViewer.setCellModifier(new SchemaEditorViewProvider.ComplexTypeCellModifier(this, ctViewer));
        createMenu(null, ctViewer, new int[] {SchemaEditorViewOperation.OP_CT_ADD, SchemaEditorViewOperation.OP_CT_DEL},
            new int[] {TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_SELECTED});
        // Selecting another complex type rebinds the attribute and element tables and the detail
        // tree to it.
        ctViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                showComplexType();
            }
        });

        attrViewer = createTable(right, "SchemaEditorView.17", new String[] {no, name, type}, new String[] {"", "name", "type"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        attrViewer.setContentProvider(new SchemaEditorViewProvider.AttributeContentProvider());
        attrViewer.setLabelProvider(new SchemaEditorViewProvider.AttributeLabelProvider());
        attrViewer.setCellModifier(new SchemaEditorViewProvider.AttributeCellModifier(this, attrViewer));
        // ctViewer is passed as parent because adding an attribute or element in runMenuOp goes to
        // the complex type selected there.
        createMenu(ctViewer, attrViewer, new int[] {SchemaEditorViewOperation.OP_CT_ATTR_ADD, SchemaEditorViewOperation.OP_CT_ATTR_DEL,
            SchemaEditorViewOperation.OP_NONE, SchemaEditorViewOperation.OP_ATTR_MOVEUP, SchemaEditorViewOperation.OP_ATTR_MOVEDOWN,
            SchemaEditorViewOperation.OP_NONE, SchemaEditorViewOperation.OP_ATTR_INDEXED},
            new int[] {TableViewerMenuListener.ENABLE_TYPE_PARENT_SELECTED, TableViewerMenuListener.ENABLE_TYPE_SELECTED,
            TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_NOT_FIRST, TableViewerMenuListener.ENABLE_TYPE_NOT_LAST,
            TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_SELECTED});

        emViewer = createTable(right, "SchemaEditorView.18", new String[] {no, name, type}, new String[] {"", "name", "type"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        emViewer.setContentProvider(new SchemaEditorViewProvider.ElementContentProvider());
        emViewer.setLabelProvider(new SchemaEditorViewProvider.ElementLabelProvider());
        emViewer.setCellModifier(new SchemaEditorViewProvider.ElementCellModifier(this, emViewer));
        createMenu(ctViewer, emViewer, new int[] {SchemaEditorViewOperation.OP_CT_ET_ADD, SchemaEditorViewOperation.OP_CT_ET_DEL,
            SchemaEditorViewOperation.OP_NONE, SchemaEditorViewOperation.OP_EM_MOVEUP, SchemaEditorViewOperation.OP_EM_MOVEDOWN,
            SchemaEditorViewOperation.OP_NONE, SchemaEditorViewOperation.OP_EM_NEW_CT, SchemaEditorViewOperation.OP_EM_MIN_OCCURS,
            SchemaEditorViewOperation.OP_EM_MAX_OCCURS, SchemaEditorViewOperation.OP_EM_INDEXED},
            new int[] {TableViewerMenuListener.ENABLE_TYPE_PARENT_SELECTED, TableViewerMenuListener.ENABLE_TYPE_SELECTED,
            TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_NOT_FIRST, TableViewerMenuListener.ENABLE_TYPE_NOT_LAST,
            TableViewerMenuListener.ENABLE_TYPE_ALWAYS, TableViewerMenuListener.ENABLE_TYPE_SELECTED, TableViewerMenuListener.ENABLE_TYPE_SELECTED,
            TableViewerMenuListener.ENABLE_TYPE_SELECTED, TableViewerMenuListener.ENABLE_TYPE_SELECTED});

        Group detail = new Group(right, SWT.NONE);
        detail.setText(Messages.getString("SchemaEditorView.19")); //$NON-NLS-1$
        detail.setLayout(new FillLayout());
        detailViewer = new TreeViewer(detail, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        detailViewer.setContentProvider(new SchemaEditorViewProvider.ComplexTypeDetailContentProvider());
        detailViewer.setLabelProvider(new SchemaEditorViewProvider.ComplexTypeDetailLabelProvider(true));
        detailViewer.getTree().addMouseMoveListener(new TreeMouseMoveListener(this, detailViewer));

        // With no schema open this clears every field and disables the whole area.
        refreshAll();
        if (Application.firstFile != null) {
            // opened once the view is laid out, so that an error message leaves it usable
            top.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // openFile first calls closeFile, which has nothing to ask about at start-up.
                    openFile(Application.firstFile);
                }
            });
        }
    }

    /**
     * Adds a labelled header field whose value is handed to opSchema when it loses the focus or
     * Enter is pressed.
     */
    private Object addHeaderField(Composite parent, String labelKey, final Control field, final int op, int colSpan) {
        // The field was created before its label, so moveAbove puts the label first in the grid
        // order; otherwise the pair would appear swapped.
        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.getString(labelKey));
        label.moveAbove(field);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = colSpan;
        field.setLayoutData(data);
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                String value = (field instanceof Text) ? ((Text)field).getText() : ((Combo)field).getText();
                // A result of OP_NONE means nothing was applied, so the view is redrawn only when
                // the operation changed the schema; with no schema open the value is ignored.
                if (isOpened() && operation.opSchema(currSchema, op, value) != SchemaEditorViewOperation.OP_NONE) {
                    refreshAll();
                }
            }
        };
        // Losing the focus, Enter (DefaultSelection) and picking a combo item (Selection) all
        // commit the value.
        field.addListener(SWT.FocusOut, listener);
        field.addListener(SWT.DefaultSelection, listener);
        field.addListener(SWT.Selection, listener);
        return field;
    }

    private TableViewer createTable(Composite parent, String titleKey, String[] columns, String[] properties) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.getString(titleKey));
        group.setLayout(new FillLayout());
        TableViewer viewer = new TableViewer(group, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Entries for columns with an empty property stay null, which leaves that column without
        // an editor.
        CellEditor[] editors = new CellEditor[columns.length];
        for (int cnt = 0; cnt < columns.length; cnt++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(columns[cnt]);
            column.setWidth(cnt == 0 ? 50 : 140);
            if (properties[cnt].length() > 0) {
                editors[cnt] = new TextCellEditor(table);
            }
        }
        viewer.setColumnProperties(properties);
        viewer.setCellEditors(editors);
        table.addMouseMoveListener(new TableMouseMoveListener(this, viewer));
        return viewer;
    }

    /**
     * A context menu of one action an op code; OP_NONE stands for a separator.
     */
    private void createMenu(TableViewer parentViewer, TableViewer viewer, int[] ops, int[] enableTypes) {
        // One slot per op; a null slot stands for a separator.
        final Action[] actions = new Action[ops.length];
        for (int cnt = 0; cnt < ops.length; cnt++) {
            actions[cnt] = (ops[cnt] == SchemaEditorViewOperation.OP_NONE) ? null : new OpAction(viewer, ops[cnt]);
        }
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before each showing, so the TableViewerMenuListener fills it anew
        // with the actions whose enable type fits the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new TableViewerMenuListener(parentViewer, viewer, actions, enableTypes));
        // a menu item once shown is reused, so the check boxes are set each time the menu opens
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                for (int cnt = 0; cnt < actions.length; cnt++) {
                    if (actions[cnt] != null && actions[cnt].getStyle() == IAction.AS_CHECK_BOX) {
                        actions[cnt].setChecked(((OpAction)actions[cnt]).isIndexed());
                    }
                }
            }
        });
        viewer.getTable().setMenu(menuMgr.createContextMenu(viewer.getTable()));
    }

    /**
     * A context menu action named after its operation; the indexed ones are check boxes showing
     * the flag of the selected row (isIndexed).
     */
    private class OpAction extends Action {
        private TableViewer viewer;
        private int op;

        OpAction(TableViewer viewer, int op) {
            // The label comes from getOpName; only the two indexed operations are check boxes.
            super(SchemaEditorViewOperation.getOpName(op),
                (op == SchemaEditorViewOperation.OP_ATTR_INDEXED || op == SchemaEditorViewOperation.OP_EM_INDEXED)
                    ? IAction.AS_CHECK_BOX : IAction.AS_PUSH_BUTTON);
            this.viewer = viewer;
            this.op = op;
        }

        /**
         * False when nothing is selected or the selected row is neither an attribute nor an
         * element.
         */
        boolean isIndexed() {
            Object data = getSelectedData(viewer);
            if (data instanceof MispSchemaAttribute) {
                return ((MispSchemaAttribute)data).isIndexedFlg();
            }
            return (data instanceof MispSchemaElement) && ((MispSchemaElement)data).isIndexedFlg();
        }

        public void run() {
            runMenuOp(viewer, op);
        }
    }

    /**
     * Null when nothing is selected or the first element is not a TableObject.
     */
    private static Object getSelectedData(TableViewer viewer) {
        Object item = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
        return (item instanceof TableObject) ? ((TableObject)item).getData() : null;
    }

    /**
     * Runs a context menu operation on the row selected in viewer.
     */
    private void runMenuOp(TableViewer viewer, int op) {
        Object data = getSelectedData(viewer);
        MispSchemaComplexType ct = (MispSchemaComplexType)getSelectedData(ctViewer);
        // The insert position for new attributes and elements: with add-before off, a selected row
        // 2 gives 3, so the new item follows it; with no selection the index stays -1.
        int index = viewer.getTable().getSelectionIndex();
        if (index >= 0 && !prop.isAddNewBefore()) {
            index++;
        }
        // Stays OP_NONE when no case applies a change, e.g. a cancelled occurs dialog, so nothing
        // is redrawn.
        int done = SchemaEditorViewOperation.OP_NONE;
        switch (op) {
            case SchemaEditorViewOperation.OP_NS_ADD:
            case SchemaEditorViewOperation.OP_NS_DEL:
                done = operation.opNamespace(currSchema, (MispSchemaNamespace)data, op, null);
                break;
            case SchemaEditorViewOperation.OP_IM_ADD:
            case SchemaEditorViewOperation.OP_IM_ADD_FILE:
            case SchemaEditorViewOperation.OP_IM_DEL:
            case SchemaEditorViewOperation.OP_IM_RELOAD:
            case SchemaEditorViewOperation.OP_IM_RELOCATION:
                done = operation.opImport(currSchema, (MispSchemaImport)data, op, null);
                break;
            case SchemaEditorViewOperation.OP_CT_ADD:
            case SchemaEditorViewOperation.OP_CT_DEL:
                done = operation.opComplexType(currSchema, (MispSchemaComplexType)data, op, null);
                break;
            case SchemaEditorViewOperation.OP_CT_ATTR_ADD:
            case SchemaEditorViewOperation.OP_CT_ET_ADD:
                // Adds go to the complex type selected in ctViewer, at the computed index, not to
                // the selected row.
                done = operation.opComplexType(currSchema, ct, op, Integer.valueOf(index));
                break;
            case SchemaEditorViewOperation.OP_CT_ATTR_DEL:
            case SchemaEditorViewOperation.OP_CT_ET_DEL:
                // Deletes name the complex type as owner and pass the selected attribute or
                // element as the value.
                done = operation.opComplexType(currSchema, ct, op, data);
                break;
            case SchemaEditorViewOperation.OP_ATTR_MOVEUP:
            case SchemaEditorViewOperation.OP_ATTR_MOVEDOWN:
                done = operation.opAttribute(currSchema, (MispSchemaAttribute)data, op, null);
                break;
            case SchemaEditorViewOperation.OP_ATTR_INDEXED:
                done = operation.opAttribute(currSchema, (MispSchemaAttribute)data, op,
                    Boolean.valueOf(!((MispSchemaAttribute)data).isIndexedFlg()));
                break;
            case SchemaEditorViewOperation.OP_EM_INDEXED:
                done = operation.opElement(currSchema, (MispSchemaElement)data, op,
                    Boolean.valueOf(!((MispSchemaElement)data).isIndexedFlg()));
                break;
            case SchemaEditorViewOperation.OP_EM_MIN_OCCURS:
            case SchemaEditorViewOperation.OP_EM_MAX_OCCURS:
                MispSchemaElement em = (MispSchemaElement)data;
                // The dialog starts with the current minOccurs or maxOccurs value and has no
                // validator; the entered text goes to opElement as it stands.
                InputDialog dialog = new InputDialog(getShell(), SchemaEditorViewOperation.getOpName(op), em.getName(),
                    (op == SchemaEditorViewOperation.OP_EM_MIN_OCCURS) ? em.getMinOccurs() : em.getMaxOccurs(), null);
                if (dialog.open() == InputDialog.OK) {
                    done = operation.opElement(currSchema, em, op, dialog.getValue());
                }
                break;
            default: // OP_EM_MOVEUP, OP_EM_MOVEDOWN, OP_EM_NEW_CT
                done = operation.opElement(currSchema, (MispSchemaElement)data, op, null);
                break;
        }
        if (done != SchemaEditorViewOperation.OP_NONE) {
            refreshAll();
        }
    }

    /**
     * Shows the complex type selected in the complex type table in the attribute and element tables
     * and the detail tree.
     */
    private void showComplexType() {
        Object ct = getSelectedData(ctViewer);
        // ct is null when no complex type is selected, which empties all three viewers.
        attrViewer.setInput(ct);
        emViewer.setInput(ct);
        detailViewer.setInput(ct);
        // Level 2 shows the complex type and its direct children.
        detailViewer.expandToLevel(2);
    }

    /**
     * Shows the current schema again in every control (after an operation, undo, open or close),
     * keeping the selected complex type row, and updates the window title.
     */
    public void refreshAll() {
        // The title is updated before the control check so it follows the schema even without
        // controls.
        updateTitle();
        if (top == null || top.isDisposed()) {
            return;
        }
        boolean opened = isOpened();
        txtId.setText(opened ? currSchema.getId() : ""); //$NON-NLS-1$
        txtTns.setText(opened ? currSchema.getTargetNamespace() : ""); //$NON-NLS-1$
        txtFtName.setText(opened ? currSchema.getFeatureElement().getName() : ""); //$NON-NLS-1$
        cmbFtType.setItems(opened ? currSchema.getValidFeatureElementTypes() : new String[0]);
        cmbFtType.setText(opened ? currSchema.getFeatureElement().getType() : ""); //$NON-NLS-1$
        txtAnnotation.setText(opened ? currSchema.getAnnotation() : ""); //$NON-NLS-1$
        // setInput drops the selection, so the complex type row is remembered first and restored
        // only if it still exists; e.g. row 4 selected and a deletion leaving 3 rows clears the
        // selection.
        int ctIndex = ctViewer.getTable().getSelectionIndex();
        nsViewer.setInput(currSchema);
        imViewer.setInput(currSchema);
        ctViewer.setInput(currSchema);
        if (ctIndex >= 0 && ctIndex < ctViewer.getTable().getItemCount()) {
            ctViewer.getTable().setSelection(ctIndex);
        }
        showComplexType();
        // The whole area is disabled while no schema is open.
        top.setEnabled(opened);
    }

    /**
     * Called by the cell modifiers after an edit; the edit can change the validity of other rows
     * and tables, so all of them are shown again.
     */
    public void updateTableViewer(TableViewer viewer, Object element) {
        refreshAll();
    }

    private void updateTitle() {
        String name = ""; //$NON-NLS-1$
        if (isOpened()) {
            // An unsaved schema gets the placeholder name, a saved one its file name, with " *"
            // added when it differs from the saved copy, e.g. "orders.csv *".
            name = (currFile == null) ? Messages.getString("SchemaEditorView.20") : new File(currFile).getName(); //$NON-NLS-1$
            if (isNeedSave()) {
                name += " *"; //$NON-NLS-1$
            }
        }
        ApplicationWorkbenchWindowAdvisor.setWorkbenchWindowTitle(name);
    }

    public void setFocus() {
        if (top != null && !top.isDisposed()) {
            top.setFocus();
        }
    }

    private Shell getShell() {
        return getSite().getShell();
    }

    private void showError(String key, String detail) {
        // The detail, such as a file name, is appended directly to the message text.
        MessageDialog.openError(getShell(), Messages.getString("SchemaEditorView.21"), Messages.getString(key) + detail); //$NON-NLS-1$
    }

    /**
     * Shows every validation message of the schema, if there is any.
     */
    private void showValidation(String title, String msg) {
        // An empty message shows nothing.
        if (msg.length() > 0) {
            TextMessageDialog dialog = new TextMessageDialog(getShell(), title);
            dialog.setMsg(msg);
            dialog.open();
        }
    }

    /**
     * Returns null when the dialog is cancelled; setOverwrite makes a save dialog ask before
     * replacing a file.
     */
    private String askFile(int style, String[] extensions) {
        FileDialog dialog = new FileDialog(getShell(), style);
        dialog.setFilterExtensions(extensions);
        dialog.setOverwrite(true);
        return dialog.open();
    }

    /**
     * The only place that replaces currSchema, currFile and savedSchema together; savedSchema is a
     * clone so later edits to currSchema leave it alone.
     */
    private void setSchema(MispSchema schema, String file) {
        currSchema = schema;
        currFile = file;
        savedSchema = (schema == null) ? null : (MispSchema)schema.clone();
        // The operation history is reset for a new schema only; a null schema leaves it as it is.
        if (schema != null) {
            operation.reset(schema);
        }
        refreshAll();
    }

    /**
     * Loads every import of the schema (relative locations against the schema's folder).
     */
    private void loadImports(MispSchema schema) {
        for (int cnt = 0; cnt < schema.getImportSize(); cnt++) {
            // Each import is loaded with the schema's base folder and its DFS charset.
            access.loadImportSchema(schema, schema.getImport(cnt), schema.getBaseDir(), schema.getDfsCharSet(), true);
        }
    }

    /** File > New. */
    public void newFile() {
        // Closing first gives the user the chance to save changes; the template schema has no
        // file, so its first save asks for one.
        closeFile();
        setSchema(operation.makeNewSchemaFromTemplate(TEMPLATE_FILE), null);
    }

    /** File > Open. */
    public void openFile() {
        String file = askFile(SWT.OPEN, CSV_EXTENSIONS);
        if (file != null) {
            openFile(file);
        }
    }

    /**
     * Closes the current schema and opens a schema CSV file with its imports.
     * @return false when the file cannot be read as a schema
     */
    public boolean openFile(String file) {
        // The current schema is closed before reading, so a file that fails to load leaves the
        // view empty.
        closeFile();
        MispSchema schema = null;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), prop.getCsvCharSet());
            try {
                schema = access.loadSchemaFromCsv(reader, CSV_SEPARATOR, CSV_QUOTE, CSV_COMMENT);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // An I/O error is only logged; the null schema that follows is reported below.
            log.error("Fail to open schema file:" + file, e); //$NON-NLS-1$
        }
        if (schema == null) {
            // The error box needs the view's site for its shell, so it is skipped when there is
            // none.
            if (getSite() != null) {
                showError("SchemaEditorView.22", file); //$NON-NLS-1$
            }
            return false;
        }
        // The absolute path is set before loadImports, which resolves imports against the schema's
        // base folder.
        schema.setFilePath(new File(file).getAbsolutePath());
        schema.setDfsCharSet(prop.getCsvCharSet());
        loadImports(schema);
        setSchema(schema, file);
        return true;
    }

    /** File > Close: asks whether to save changes, then empties the view. */
    public void closeFile() {
        // Only a changed schema prompts; whatever the answer or the save's outcome, the schema is
        // then dropped.
        if (isNeedSave() && getSite() != null
            && MessageDialog.openQuestion(getShell(), Messages.getString("SchemaEditorView.23"), //$NON-NLS-1$
                Messages.getString("SchemaEditorView.24"))) { //$NON-NLS-1$
            saveFile(false);
        }
        setSchema(null, null);
    }

    /**
     * File > Save and Save As; a schema without a file is saved as a new file.
     */
    public void saveFile(boolean saveAs) {
        // With no schema open there is nothing to save.
        if (!isOpened()) {
            return;
        }
        // Save reuses the current file unless Save As was chosen or the schema has never been
        // saved.
        String file = (saveAs || currFile == null) ? askFile(SWT.SAVE, CSV_EXTENSIONS) : currFile;
        if (file != null) {
            // Validation messages are shown but do not stop the save.
            showValidation(Messages.getString("SchemaEditorView.25"), currSchema.validate(false)); //$NON-NLS-1$
            if (!saveFile(file)) {
                showError("SchemaEditorView.26", file); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes the schema CSV file; imports under the file's folder are written relative to it.
     * @return false when the file cannot be written
     */
    public boolean saveFile(String file) {
        String path = new File(file).getAbsolutePath();
        // References are rewritten only when the file path changes; import paths are adjusted on
        // every save.
        if (!path.equals(currSchema.getFilePath())) {
            currSchema.setFilePathUpdateReference(path);
        }
        currSchema.adjustImportPath();
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), prop.getCsvCharSet());
            try {
                access.saveSchemaToCsv(currSchema, writer, CSV_SEPARATOR, CSV_QUOTE, CSV_COMMENT, prop.isCsvOutputVersion());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            log.error("Fail to save schema file:" + file, e); //$NON-NLS-1$
            return false;
        }
        // Only after a successful write does the file become current and the saved copy refresh,
        // so refreshAll removes the asterisk.
        currFile = file;
        savedSchema = (MispSchema)currSchema.clone();
        refreshAll();
        return true;
    }

    /** File > Import XSD. */
    public void importXsd() {
        String file = askFile(SWT.OPEN, new String[] {"*.xsd", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
        if (file != null && !importXsd(file)) {
            showError("SchemaEditorView.27", file); //$NON-NLS-1$
        }
    }

    /**
     * Reads an XSD file into the current schema (a new one when none is open) as one undoable
     * operation.
     * @return false when the file cannot be read
     */
    public boolean importXsd(String file) {
        // A null result means the XSD could not be read.
        MispSchema xsd = access.loadSchemaFromXsd(file, prop.getXsdCharSet());
        if (xsd == null) {
            return false;
        }
        if (!isOpened()) {
            // With nothing open an empty schema is set first, which also resets the undo history
            // and leaves it without a file.
            setSchema(new MispSchema(), null);
        }
        // imports relative to the XSD's folder become absolute, as the schema keeps its own file
        xsd.setFilePathUpdateReference(currSchema.getFilePath());
        xsd.setDfsCharSet(currSchema.getDfsCharSet());
        // The whole import is one operation, so a single undo reverts it.
        operation.opSchema(currSchema, SchemaEditorViewOperation.OP_SCHEMA_IMPORT_XSD, xsd);
        refreshAll();
        return true;
    }

    /** File > Export XSD. */
    public void exportXsd() {
        // With no schema open there is nothing to export.
        if (!isOpened()) {
            return;
        }
        String file = askFile(SWT.SAVE, new String[] {"*.xsd", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
        if (file != null) {
            showValidation(Messages.getString("SchemaEditorView.25"), currSchema.validate(false)); //$NON-NLS-1$
            if (!exportXsd(file)) {
                showError("SchemaEditorView.26", file); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes the current schema as an XSD file with the XSD charset and encoding of the settings.
     * @return false when the file cannot be written
     */
    public boolean exportXsd(String file) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), prop.getXsdCharSet());
            try {
                // The declared encoding comes from getXsdEncoding while the writer uses
                // getXsdCharSet, so the two settings must agree for the declaration to match the
                // bytes.
                writer.write("<?xml version=\"1.0\" encoding=\"" + prop.getXsdEncoding() + "\"?>\n"); //$NON-NLS-1$ //$NON-NLS-2$
                MispSchemaAccess.outputXml(currSchema, writer, ""); //$NON-NLS-1$
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            log.error("Fail to export XSD file:" + file, e); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Tool > CSV expression New (on a copy of the current schema) and Open (a definition file with
     * its own schema).
     */
    public void openCsvxEditor(boolean open) {
        // Open loads a definition with its own schema and passes its file so the dialog saves back
        // there; New wraps a clone of the current schema, so the dialog's changes leave the edited
        // schema alone, and passes no file, so the dialog asks on its first save.
        MispSchemaCx cx;
        String file = null;
        if (open) {
            file = askFile(SWT.OPEN, new String[] {"*." + MispSchemaCxAccess.DFT_FILE_EXT, "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
            if (file == null) {
                return;
            }
            cx = new MispSchemaCxAccess().loadSchemaCxFromXml(file, prop.getCsvCharSet());
            if (cx == null) {
                showError("SchemaEditorView.22", file); //$NON-NLS-1$
                return;
            }
            loadImports(cx.getSchema());
        } else if (isOpened()) {
            cx = new MispSchemaCx((MispSchema)currSchema.clone());
        } else {
            showError("SchemaEditorView.28", ""); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        // The dialog works on the complex type of the feature element, so it does not open when
        // that type cannot be found.
        if (cx.getSchema().getFeatureElement().findComplexType() == null) {
            showError("SchemaEditorView.29", ""); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        new CsvxEditorDialog(getShell(), cx, file, prop).open();
    }

    /** Edit > Undo and Redo. */
    public void editUndoRedo(boolean flgRedo) {
        // Null means there is nothing to undo or redo; only currSchema is replaced, so isNeedSave
        // still compares with the copy from the last open or save.
        MispSchema schema = operation.editUndoRedo(flgRedo);
        if (schema != null) {
            currSchema = schema;
            refreshAll();
        }
    }

    public boolean isCanEditUndoRedo(boolean flgRedo) {
        return isOpened() && operation.isCanEditUndoRedo(flgRedo);
    }

    public String getEditUndoRedoOpName(boolean flgRedo) {
        return operation.getEditUndoRedoOpName(flgRedo);
    }

    public boolean isOpened() {
        return currSchema != null;
    }

    /**
     * @return true when the open schema differs from the one last opened or saved
     */
    public boolean isNeedSave() {
        // A schema just set from a file or template equals its saved clone, so it is not marked
        // changed until edited.
        return isOpened() && !currSchema.equals(savedSchema);
    }

    public MispSchemaAccess getAccess() {
        return access;
    }

    public MispSchema getCurrSchema() {
        return currSchema;
    }

    public SchemaEditorViewOperation getOperation() {
        return operation;
    }
}
