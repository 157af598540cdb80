/*
 * Each cell's validity drives the valid or invalid image, and the cell modifier writes edits
 * straight into the MispSchemaCxColumn before asking the dialog to redraw the whole table.
 * getColValidate and getColToolTipText give the per-cell message and tip for the name and xpath
 * columns and an empty string for the position column.
 */
package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchemaCx;
import tellevia.bus.processor.csv.MispSchemaCx.MispSchemaCxColumn;
import tellevia.client.schemaeditor.Messages;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

/**
 * JFace providers and cell modifier of the CSV expression editor's column table. Rows are
 * TableObject wrappers of MispSchemaCxColumn; columns are 0 for the position, 1 for the name and 2
 * for the xpath.
 */
public class CsvxEditorDialogProvider {

    /**
     * Columns of a MispSchemaCx input.
     */
    public static class CxColumnContentProvider implements IStructuredContentProvider {
        public void dispose() {}
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        /**
         * Any input other than a MispSchemaCx, including null, yields an empty table.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof MispSchemaCx) {
                return TableObject.toArray(((MispSchemaCx)inputElement).getCxColumnArray());
            }
            return new Object[0];
        }
    }

    public static class CxColumnLabelProvider extends LabelProvider implements ITableLabelProvider {
        public Image getColumnImage(Object element, int columnIndex) {
            // Every column gets an image; column 0 has no validation message, so it always shows
            // validImg.
            return (getColValidate(element, columnIndex).length() > 0) ? SchemaEditorView.invalidImg : SchemaEditorView.validImg;
        }
        public String getColumnText(Object element, int columnIndex) {
            MispSchemaCxColumn col = (MispSchemaCxColumn)((TableObject)element).getData();
            switch (columnIndex) {
                // The position is shown 1-based, so index 0 appears as "1".
                case 0: return (col.getIndex() + 1) + ""; //$NON-NLS-1$
                case 1: return col.getName();
                case 2: return col.getXpath();
            }
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Edits the name and xpath properties; the whole table is shown again, as a name can clash
     * with other rows.
     */
    public static class CxColumnCellModifier implements ICellModifier {
        CsvxEditorDialog dialog;
        public CxColumnCellModifier(CsvxEditorDialog dialog) {
            this.dialog = dialog;
        }
        public boolean canModify(Object element, String property) {
            // Only the position column has an empty property, so name and xpath are the editable
            // cells.
            return property.length() > 0;
        }
        public Object getValue(Object element, String property) {
            MispSchemaCxColumn col = (MispSchemaCxColumn)((TableObject)element).getData();
            // Any property other than "name" is read as the xpath.
            return property.equals("name") ? col.getName() : col.getXpath(); //$NON-NLS-1$
        }
        public void modify(Object element, String property, Object value) {
            // JFace may hand modify the table Item rather than the row; its data is the
            // TableObject the other methods receive directly.
            if (element instanceof Item) {
                element = ((Item)element).getData();
            }
            MispSchemaCxColumn col = (MispSchemaCxColumn)((TableObject)element).getData();
            if (property.equals("name")) { //$NON-NLS-1$
                col.setName((String)value);
            } else {
                col.setXpath((String)value);
            }
            // The whole table is redrawn rather than one row, since a changed name can change the
            // validity of other rows.
            dialog.refresh();
        }
    }

    // column validation message
    public static String getColValidate(Object element, int columnIndex) {
        MispSchemaCxColumn col = (MispSchemaCxColumn)((TableObject)element).getData();
        switch (columnIndex) {
            // The true argument is passed to both validators; columns other than 1 and 2 always
            // return an empty string.
            case 1: return col.validateName(true);
            case 2: return col.validateXpath(true);
        }
        return ""; //$NON-NLS-1$
    }

    // column tool tip text
    public static String getColToolTipText(Object element, int columnIndex) {
        switch (columnIndex) {
            case 1: return Messages.getString("CsvxEditorDialogProvider.0"); //$NON-NLS-1$
            case 2: return Messages.getString("CsvxEditorDialogProvider.1"); //$NON-NLS-1$
        }
        return ""; //$NON-NLS-1$
    }
}
