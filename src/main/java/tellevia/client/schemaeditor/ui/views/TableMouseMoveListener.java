/*
 * Keeps a table's tooltip in step with the cell under the mouse pointer. Each move maps the
 * pointer to a row and column and asks the provider matching the owning view for that cell's
 * validation message. If that is empty it falls back to the provider's tooltip text, and then to
 * the view's toolTipNoneTblText. The last row and column are remembered, so the tooltip is reset
 * only when the pointer enters a different cell.
 */
package tellevia.client.schemaeditor.ui.views;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableMouseMoveListener
    implements MouseMoveListener {
    int prevRow = -1;
    int prevCol = -1;
    /**
     * Held as Object because two owner types are handled. Only a SchemaEditorView or a
     * CsvxEditorDialog ever gets a tooltip set; any other owner is ignored.
     */
    Object view; 
    TableViewer viewer;

//======================================================================

    public TableMouseMoveListener(Object view, TableViewer viewer) {
        this.view = view;
        this.viewer = viewer;
    }

//======================================================================

    public void mouseMove(MouseEvent e) {
        if (e.widget == null || !(e.widget instanceof Table)) {
            return;
        }

        Table table = (Table)e.widget;
        // Either index is -1 when the pointer is outside every cell, which leaves text empty and
        // so selects the fallback tooltip.
        int row = getRow(table, e.y);
        int col = getCol(table, e.x);
        String text = "";
        if (row >= 0 && col >= 0) {
            Object element = viewer.getElementAt(row);
            if (element == null) {
                //skip
            } else if (view instanceof SchemaEditorView) {
                text = SchemaEditorViewProvider.getColValidate(element, col);
                if (text.length() <= 0) {
                    text = SchemaEditorViewProvider.getColToolTipText(element, col);
                }
            } else if (view instanceof CsvxEditorDialog) {
                text = CsvxEditorDialogProvider.getColValidate(element, col);
                if (text.length() <= 0) {
                    text = CsvxEditorDialogProvider.getColToolTipText(element, col);
                }
            }
        }

        // Example: moving within cell (2,1) changes nothing, while moving on to (2,3) or off the
        // table to (-1,-1) sets a new tooltip once.
        if (row != prevRow || col != prevCol) {
            if (view instanceof SchemaEditorView) {
                table.setToolTipText(text.length() > 0 ? text : ((SchemaEditorView)view).toolTipNoneTblText);
            } else if (view instanceof CsvxEditorDialog) {
                table.setToolTipText(text.length() > 0 ? text : ((CsvxEditorDialog)view).toolTipNoneTblText);
            }   
        }

        prevRow = row;
        prevCol = col;
    }

//======================================================================

    // Get the row at the given y position

    public int getRow(Table table, int y) {
        for (int cnt = 0; cnt < table.getItemCount(); cnt++) {
            TableItem item = table.getItem(cnt);
            // Row bounds come from column 0. The comparison is strict, so a y exactly on a row's
            // top or bottom edge matches no row.
            Rectangle rect = item.getBounds(0);
            int boundY1 = rect.y;
            int boundY2 = boundY1 + rect.height;
            if (boundY1 < y && y < boundY2) {
                return cnt;
            }
        }
    
        return -1;
    }

//======================================================================

    // Return the column number at the given x position

    public int getCol(Table table, int x) {
        if (table.getItemCount() > 0) {
            // Column edges are read from the first row, so an empty table has no cells to hit and
            // yields -1.
            TableItem item = table.getItem(0);
            for (int cnt = 0; cnt < table.getColumnCount(); cnt++) {
                Rectangle rect = item.getBounds(cnt);
                int boundX1 = rect.x;
                int boundX2 = boundX1 + rect.width;
                if (boundX1 < x && x < boundX2) {
                    return cnt;
                }
            }
    
            return -1;
        } else {
            return -1;
        }
    }
}
