/*
 * Supplies the JFace content, label and cell-editing objects behind the schema editor's five
 * tables (namespaces, imports, complex types, attributes, elements) and its complex-type detail
 * tree. Each table works the same way. A content provider turns a schema or complex type into row
 * objects. A label provider defers to the shared static getColText and getColImage. A cell
 * modifier unwraps the SWT Item to its TableObject, reads or writes one property, and sends writes
 * through the view's operation object against the current schema. getColImage runs the model's
 * validate methods through getColValidate, and any non-empty message marks the cell invalid, while
 * the detail tree wraps a complex type in a TreeObject root and expands it into four groups of
 * attributes and elements, each group with its own editability.
 */
package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchema;
import tellevia.bus.processor.csv.MispSchema.MispSchemaAttribute;
import tellevia.bus.processor.csv.MispSchema.MispSchemaComplexType;
import tellevia.bus.processor.csv.MispSchema.MispSchemaElement;
import tellevia.bus.processor.csv.MispSchema.MispSchemaImport;
import tellevia.bus.processor.csv.MispSchema.MispSchemaNamespace;
import tellevia.client.schemaeditor.Messages;

import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SchemaEditorViewProvider{
	
	// tree image
	public static Image attributeImg = SwtUtil.loadImg("icons/attribute.gif");
	/**
	 * The icons without the 2 suffix are used for editable tree nodes, the ones with it for
	 * read-only nodes; see ComplexTypeDetailLabelProvider.getImage.
	 */
	public static Image attributeImg2 = SwtUtil.loadImg("icons/attribute2.gif");
	public static Image elementImg = SwtUtil.loadImg("icons/element.gif");
	public static Image elementImg2 = SwtUtil.loadImg("icons/element2.gif");
	/**
	 * Taken from the workbench's shared images instead of a file; since this runs in the static
	 * initializer, the workbench must already be running when the class is first loaded, or
	 * PlatformUI.getWorkbench throws.
	 */
	public static Image rootImg = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEF_VIEW);
	

	/**
	 * SchemaView - Namespace - CellModifier
	 */
	public static class NamespaceCellModifier implements ICellModifier {
		/**
		 * Source of the operation object and the current schema; every namespace edit goes through
		 * it.
		 */
		SchemaEditorView view;
		/**
		 * The table this modifier edits, refreshed row by row after a non-prefix change.
		 */
		TableViewer viewer;
		public NamespaceCellModifier(SchemaEditorView view, TableViewer viewer) {
			this.view = view;
			this.viewer = viewer;
		}
		
		/**
		 * JFace may pass the table Item instead of the row object, so it is unwrapped to its data
		 * first. A cell is editable only when the row is editable and the column's property name
		 * is non-empty; a null property would throw here.
		 */
		public boolean canModify(Object element, String property) {
			if(element instanceof org.eclipse.swt.widgets.Item) {
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			}
			TableObject tblObj = (TableObject)element;
			if(tblObj.isEditable() && property.length() > 0) return true;
			return false;
		}
		
		/**
		 * Expects the row TableObject itself, not an Item. The two checks are independent ifs, so
		 * any property other than prefix or uri returns the empty string shown to the editor.
		 */
		public Object getValue(Object element, String property) {
			Object value = "";
			TableObject tblObj = (TableObject)element;
			MispSchemaNamespace ns = (MispSchemaNamespace)tblObj.getData();
			if(property.equals("prefix")) { 
				value = ns.getPrefix();
			} if(property.equals("uri")) {
				value = ns.getUri();
			}
			return value;
		}
		
		/**
		 * op stays OP_NONE for an unknown property or when the operation call returns OP_NONE, and
		 * then nothing is refreshed. Any other result refreshes, either the whole view or only
		 * this row.
		 */
		public void modify(Object element, String property, Object value) {
			int op = SchemaEditorViewOperation.OP_NONE;
			if(element instanceof org.eclipse.swt.widgets.Item)
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			TableObject tblObj = (TableObject)element;
			MispSchemaNamespace ns = (MispSchemaNamespace)tblObj.getData();
			if(property.equals("prefix")) {
				op = view.getOperation().opNamespace(view.getCurrSchema(), ns, SchemaEditorViewOperation.OP_NS_PREFIX, value);
			}
			if(property.equals("uri")) {
				op = view.getOperation().opNamespace(view.getCurrSchema(), ns, SchemaEditorViewOperation.OP_NS_URI, value);
			}
			if(op != SchemaEditorViewOperation.OP_NONE){
				// a prefix change affects other views, so everything is refreshed
				if(op == SchemaEditorViewOperation.OP_NS_PREFIX)
					view.refreshAll();
				else
					view.updateTableViewer(viewer, element);
			}
		}
	}
	
	
	/**
	 * SchemaView - Namespace - NamespaceContentProvider
	 */
	public static class NamespaceContentProvider implements IStructuredContentProvider{
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		/**
		 * Each namespace of the schema becomes one row through TableObject.toArray; null or any
		 * input that is not a MispSchema gives an empty table.
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement != null && inputElement instanceof MispSchema) {
				MispSchema schema = (MispSchema)inputElement;
				return TableObject.toArray(schema.getNamespaceArray());
			}
			return new Object[0];
		}
	}
	
	
	/**
	 * SchemaView - Namespace - NamespaceLabelProvider
	 */
	public static class NamespaceLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Both methods defer to the shared static helpers, so all five schema tables draw icons
		 * and text by the same rules.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getColImage(element, columnIndex);
		}
		public String getColumnText(Object element, int columnIndex) {
			return getColText(element, columnIndex);
		}
	}
	
	/**
	 * SchemaView - import - CellModifier
	 */
	public static class ImportCellModifier implements ICellModifier {
		/**
		 * Source of the operation object and the current schema for import edits.
		 */
		SchemaEditorView view;
		/**
		 * Table whose row is updated after a successful import edit.
		 */
		TableViewer viewer;
		public ImportCellModifier(SchemaEditorView view, TableViewer viewer) {
			this.view = view;
			this.viewer = viewer;
		}
		
		/**
		 * Same rule as the other tables: unwrap an Item, then require an editable row and a
		 * non-empty property name.
		 */
		public boolean canModify(Object element, String property) {
			if(element instanceof org.eclipse.swt.widgets.Item) {
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			}
			TableObject tblObj = (TableObject)element;
			if(tblObj.isEditable() && property.length() > 0) return true;
			return false;
		}
		
		/**
		 * Returns the import's uri or location; any other property gives the empty string. Expects
		 * the row object, not an Item.
		 */
		public Object getValue(Object element, String property) {
			Object value = "";
			TableObject tblObj = (TableObject)element;
			MispSchemaImport im = (MispSchemaImport)tblObj.getData();
			if(property.equals("uri")) { //$NON-NLS-1$
				value = im.getUri();
			} if(property.equals("location")) { //$NON-NLS-1$
				value = im.getLocation();
			}
			return value;
		}
		/**
		 * Writes go through opImport on the current schema. The row is refreshed only when the
		 * call returns something other than OP_NONE, and no import edit triggers a full refresh of
		 * the view.
		 */
		public void modify(Object element, String property, Object value) {
			int op = SchemaEditorViewOperation.OP_NONE;
			if(element instanceof org.eclipse.swt.widgets.Item) 
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			TableObject tblObj = (TableObject)element;
			MispSchemaImport im = (MispSchemaImport)tblObj.getData();
			if(property.equals("uri")) { //$NON-NLS-1$
				op = view.getOperation().opImport(view.getCurrSchema(), im, SchemaEditorViewOperation.OP_IM_URI, value);
			}
			if(property.equals("location")) { //$NON-NLS-1$
				op = view.getOperation().opImport(view.getCurrSchema(), im, SchemaEditorViewOperation.OP_IM_LOCATION, value);
			}
			if(op != SchemaEditorViewOperation.OP_NONE)
				view.updateTableViewer(viewer, element);
		}
	}
	
	/**
	 * SchemaView - import - ImportContentProvider
	 */
	public static class ImportContentProvider implements IStructuredContentProvider{
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		/**
		 * Rows are the schema's imports; null or non-schema input gives no rows.
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement != null && inputElement instanceof MispSchema ) {
				MispSchema schema = (MispSchema)inputElement;
				return TableObject.toArray(schema.getImportArray());
			}
			return new Object[0];
		}
	}
	
	
	/**
	 * SchemaView - import - ImportLabelProvider
	 */
	public static class ImportLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Delegates to the shared helpers, which pick the branch by the row's data type, here
		 * MispSchemaImport.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getColImage(element, columnIndex);
		}
		public String getColumnText(Object element, int columnIndex) {
			return getColText(element, columnIndex);
		}
	}
	
	/**
	 * SchemaView - complex type - CellModifier
	 */
	public static class ComplexTypeCellModifier implements ICellModifier {
		/**
		 * Source of the operation object and current schema for complex type edits.
		 */
		SchemaEditorView view;
		TableViewer viewer;
		public ComplexTypeCellModifier(SchemaEditorView view, TableViewer viewer) {
			this.view = view;
			this.viewer = viewer;
		}
		/**
		 * Editable only for an editable row and a non-empty property name, after unwrapping an
		 * Item.
		 */
		public boolean canModify(Object element, String property) {
			if(element instanceof org.eclipse.swt.widgets.Item) element = ((org.eclipse.swt.widgets.Item)element).getData();
			TableObject tblObj = (TableObject)element;
			if(tblObj.isEditable() && property.length() > 0) return true;
			return false;
		}
		/**
		 * Returns the type's name or extension; other properties give the empty string. The
		 * element must already be the TableObject.
		 */
		public Object getValue(Object element, String property) {
			Object value = "";
			TableObject tblObj = (TableObject)element;
			MispSchemaComplexType ct = (MispSchemaComplexType)tblObj.getData();
			if(property.equals("name")) { //$NON-NLS-1$
				value = ct.getName();
			} if(property.equals("extension")) {
				value = ct.getExtension();
			}
			return value;
		}
		/**
		 * Name and extension edits go through opComplexType; only this row is updated on a
		 * non-OP_NONE result, even when a name changes.
		 */
		public void modify(Object element, String property, Object value) {
			int op = SchemaEditorViewOperation.OP_NONE;
			if(element instanceof org.eclipse.swt.widgets.Item) element = ((org.eclipse.swt.widgets.Item)element).getData();
			TableObject tblObj = (TableObject)element;
			MispSchemaComplexType ct = (MispSchemaComplexType)tblObj.getData();
			if(property.equals("name")) { //$NON-NLS-1$
				op = view.getOperation().opComplexType(view.getCurrSchema(), ct, SchemaEditorViewOperation.OP_CT_NAME, value);
			}
			if(property.equals("extension")) {
				op = view.getOperation().opComplexType(view.getCurrSchema(), ct, SchemaEditorViewOperation.OP_CT_EXTENSION, value);
			}
			if(op != SchemaEditorViewOperation.OP_NONE) view.updateTableViewer(viewer, element);
		}
	}
	
	
	/**
	 * SchemaView - complex type  - ComplexType ContentProvider
	 */
	public static class ComplexTypeContentProvider implements IStructuredContentProvider{
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		/**
		 * Builds one list with the getComplexTypeArray(true, false) entries first and the (false,
		 * true) entries after them, then wraps them as rows. With 2 and 3 entries, alls has length
		 * 5: indexes 0 and 1 from the first call, 2 to 4 from the second.
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement != null && inputElement instanceof MispSchema) {
				MispSchema schema = (MispSchema)inputElement;
				Object[] internals = schema.getComplexTypeArray(true, false);
				Object[] externals = schema.getComplexTypeArray(false, true);
				Object[] alls = new Object[internals.length+externals.length];
				// index is the next free slot in alls and keeps counting across both loops, so the
				// second array lands right after the first.
				int index=0, cnt;
				for(cnt=0;cnt<internals.length;cnt++) alls[index++]=internals[cnt];
				for(cnt=0;cnt<externals.length;cnt++) alls[index++]=externals[cnt];
				return TableObject.toArray(alls);
			}
			return new Object[0];
		}
	}
	
	
	/**
	 * SchemaView - complex type - ComplexTypeLabelProvider
	 */
	public static class ComplexTypeLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Shared rendering; for complex type rows column 0 is also validated, so its icon reflects
		 * the whole type.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getColImage(element, columnIndex);
		}
		public String getColumnText(Object element, int columnIndex) {
			return getColText(element, columnIndex);
		}
	}
	
	
	/**
	 * SchemaView - attribute - CellModifier
	 */
	public static class AttributeCellModifier implements ICellModifier {
		/**
		 * Source of the operation object and current schema for attribute edits.
		 */
		SchemaEditorView view;
		TableViewer viewer;
		public AttributeCellModifier(SchemaEditorView view, TableViewer viewer) {
			this.view = view;
			this.viewer = viewer;
		}
		
		/**
		 * Unwraps an Item, then allows editing only for an editable row and a non-empty property
		 * name.
		 */
		public boolean canModify(Object element, String property) {
			if(element instanceof org.eclipse.swt.widgets.Item) {
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			}
			TableObject tblObj = (TableObject)element;
			if(tblObj.isEditable() && property.length() > 0) return true;
			return false;
		}
		
		/**
		 * Returns the attribute's name or type; any other property yields the empty string.
		 */
		public Object getValue(Object element, String property) {
			Object value = "";
			TableObject tblObj = (TableObject)element;
			MispSchemaAttribute attr = (MispSchemaAttribute)tblObj.getData();
			if(property.equals("name")) { 
				value = attr.getName();
			} if(property.equals("type")) {
				value = attr.getType();
			}
			return value;
		}
		
		/**
		 * Attribute edits go through opAttribute; a non-OP_NONE result updates only this row.
		 */
		public void modify(Object element, String property, Object value) {
			int op = SchemaEditorViewOperation.OP_NONE;
			if(element instanceof org.eclipse.swt.widgets.Item)
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			TableObject tblObj = (TableObject)element;
			MispSchemaAttribute attr = (MispSchemaAttribute)tblObj.getData();
			if(property.equals("name")) {
				op = view.getOperation().opAttribute(view.getCurrSchema(), attr, SchemaEditorViewOperation.OP_ATTR_NAME, value);
			}
			if(property.equals("type")) {
				op = view.getOperation().opAttribute(view.getCurrSchema(), attr, SchemaEditorViewOperation.OP_ATTR_TYPE, value);
			}
			if(op != SchemaEditorViewOperation.OP_NONE)
				view.updateTableViewer(viewer, element);
		}
	}
	
	/**
	 * SchemaView - attribute - AttributeContentProvider
	 */
	public static class AttributeContentProvider implements IStructuredContentProvider{
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		/**
		 * Takes a complex type, not a schema, as input; null or any other input gives an empty
		 * table.
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement != null && inputElement instanceof MispSchemaComplexType) {
				MispSchemaComplexType ct = (MispSchemaComplexType)inputElement;
				return TableObject.toArray(ct.getAttributeArray());
			}
			return new Object[0];
		}
	}
	
	
	/**
	 * SchemaView - attribute - AttributeLabelProvider
	 */
	public static class AttributeLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Defers to the shared helpers, which use the MispSchemaAttribute branch for these rows.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getColImage(element, columnIndex);
		}
		public String getColumnText(Object element, int columnIndex) {
			return getColText(element, columnIndex);
		}
	}
	
	
	/**
	 * SchemaView - element - CellModifier
	 */
	public static class ElementCellModifier implements ICellModifier {
		/**
		 * Source of the operation object and current schema for element edits.
		 */
		SchemaEditorView view;
		TableViewer viewer;
		public ElementCellModifier(SchemaEditorView view, TableViewer viewer) {
			this.view = view;
			this.viewer = viewer;
		}
		
		/**
		 * Unwraps an Item, then allows editing only for an editable row and a non-empty property
		 * name.
		 */
		public boolean canModify(Object element, String property) {
			if(element instanceof org.eclipse.swt.widgets.Item) {
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			}
			TableObject tblObj = (TableObject)element;
			if(tblObj.isEditable() && property.length() > 0) return true;
			return false;
		}
		
		/**
		 * Returns the element's name or type; any other property yields the empty string.
		 */
		public Object getValue(Object element, String property) {
			Object value = "";
			TableObject tblObj = (TableObject)element;
			MispSchemaElement em = (MispSchemaElement)tblObj.getData();
			if(property.equals("name")) { 
				value = em.getName();
			} if(property.equals("type")) {
				value = em.getType();
			}
			return value;
		}
		
		/**
		 * Element edits go through opElement; a non-OP_NONE result updates only this row.
		 */
		public void modify(Object element, String property, Object value) {
			int op = SchemaEditorViewOperation.OP_NONE;
			if(element instanceof org.eclipse.swt.widgets.Item)
				element = ((org.eclipse.swt.widgets.Item)element).getData();
			TableObject tblObj = (TableObject)element;
			MispSchemaElement em = (MispSchemaElement)tblObj.getData();
			if(property.equals("name")) {
				op = view.getOperation().opElement(view.getCurrSchema(), em, SchemaEditorViewOperation.OP_EM_NAME, value);
			}
			if(property.equals("type")) {
				op = view.getOperation().opElement(view.getCurrSchema(), em, SchemaEditorViewOperation.OP_EM_TYPE, value);
			}
			if(op != SchemaEditorViewOperation.OP_NONE)
				view.updateTableViewer(viewer, element);
		}
	}
	
	
	/**
	 * SchemaView - element - ElementContentProvider
	 */
	public static class ElementContentProvider implements IStructuredContentProvider{
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		/**
		 * Like the attribute table, input is a complex type; its elements become the rows, and
		 * other input gives none.
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement != null && inputElement instanceof MispSchemaComplexType) {
				MispSchemaComplexType ct = (MispSchemaComplexType)inputElement;
				return TableObject.toArray(ct.getElementArray());
			}
			return new Object[0];
		}
	}
	
	
	/**
	 * SchemaView - element - ElementLabelProvider
	 */
	public static class ElementLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Defers to the shared helpers, which use the MispSchemaElement branch for these rows.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getColImage(element, columnIndex);
		}
		public String getColumnText(Object element, int columnIndex) {
			return getColText(element, columnIndex);
		}
	}
	
	// column image
	public static Image getColImage(Object element, int columnIndex) {
		// A non-empty validation message selects invalidImg, an empty one validImg; columns with
		// no validation case therefore always get validImg.
		return (getColValidate(element,columnIndex).length()>0?SchemaEditorView.invalidImg:SchemaEditorView.validImg);
	}
	
	// column validation message
	public static String getColValidate(Object element, int columnIndex) {
		// An empty string means the cell is valid. Only complex types validate column 0, using the
		// type's whole validate(true); for the other kinds column 0 and any column past 2 give the
		// empty string. element must be a TableObject or the cast fails.
		String validate = "";
		TableObject tblObj  = (TableObject)element;
		Object  data = tblObj.getData();
		if(data instanceof MispSchemaNamespace) {
			MispSchemaNamespace ns = (MispSchemaNamespace)data;
			switch(columnIndex) {
                case 1: validate = ns.validatePrefix(true); break;
                case 2: validate = ns.validateUri(true); break;
			}
		} else if(data instanceof MispSchemaImport) {
			MispSchemaImport im = (MispSchemaImport)data;
			switch(columnIndex) {
                case 1: validate = im.validateUri(true); break;
                case 2: validate = im.validateLocation(true); break;
			}
		} else if(data instanceof MispSchemaComplexType) {
			MispSchemaComplexType ct = (MispSchemaComplexType)data;
			switch(columnIndex) {
	            case 0: validate = ct.validate(true); break;
                case 1: validate = ct.validateName(true); break;
                case 2: validate = ct.validateExtension(true); break;
			}
		} else if(data instanceof MispSchemaAttribute) {
			MispSchemaAttribute attr = (MispSchemaAttribute)data;
			switch(columnIndex) {
                case 1: validate = attr.validateName(true); break;
                case 2: validate = attr.validateType(true); break;
			}
		} else if(data instanceof MispSchemaElement) {
			MispSchemaElement em = (MispSchemaElement)data;
			switch(columnIndex) {
                case 1: validate = em.validateName(true); break;
                case 2: validate = em.validateType(true); break;
			}
		}
		return validate;
	}
	
    // column text
	public static String getColText(Object element, int columnIndex) {
		// Column 0 shows a 1-based position: getIndex() of 0 displays as 1, of 4 as 5. Columns 1
		// and 2 show the same two properties that getColValidate checks; unknown data or columns
		// give the empty string.
		String text = "";
		TableObject tblObj  = (TableObject)element;
		Object  data = tblObj.getData();
		if(data instanceof MispSchemaNamespace) {
			MispSchemaNamespace ns = (MispSchemaNamespace)data;
			switch(columnIndex) {
                case 0: text = (ns.getIndex()+1)+""; break;
                case 1: text = ns.getPrefix(); break;
                case 2: text = ns.getUri(); break;
			}
		} else if(data instanceof MispSchemaImport) {
			MispSchemaImport im = (MispSchemaImport)data;
			switch(columnIndex) {
			    case 0: text = (im.getIndex()+1)+""; break;
                case 1: text = im.getUri(); break;
                case 2: text = im.getLocation(); break;
			}
		} else if(data instanceof MispSchemaComplexType) {
			MispSchemaComplexType ct = (MispSchemaComplexType)data;
			switch(columnIndex) {
			    case 0: text = (ct.getIndex()+1)+""; break;
                case 1: text = ct.getName(); break;
                case 2: text = ct.getExtension(); break;
			}
		} else if(data instanceof MispSchemaAttribute) {
			MispSchemaAttribute attr = (MispSchemaAttribute)data;
			switch(columnIndex) {
			    case 0: text = (attr.getIndex()+1)+""; break;
                case 1: text = attr.getName(); break;
                case 2: text = attr.getType(); break;
			}
		} else if(data instanceof MispSchemaElement) {
			MispSchemaElement em = (MispSchemaElement)data;
			switch(columnIndex) {
			    case 0: text = (em.getIndex()+1)+""; break;
                case 1: text = em.getName(); break;
                case 2: text = em.getType(); break;
			}
		}
		return text;
	}
	
	
	// column tool tip text
	public static String getColToolTipText(Object element, int columnIndex) {
		// Tooltip keys are resolved through the Messages bundle, one key per kind and column;
		// column 0 and unknown data get no tooltip.
		String tip = "";
		TableObject tblObj  = (TableObject)element;
		Object  data = tblObj.getData();
		if(data instanceof MispSchemaNamespace) {
			switch(columnIndex) {
                case 1: tip = Messages.getString("SchemaEditorViewProvider.33"); break; //$NON-NLS-1$
                case 2: tip = Messages.getString("SchemaEditorViewProvider.34"); break; //$NON-NLS-1$
			}
		} else if(data instanceof MispSchemaImport) {
			switch(columnIndex) {
                case 1: tip = Messages.getString("SchemaEditorViewProvider.35"); break; //$NON-NLS-1$
                case 2: tip = Messages.getString("SchemaEditorViewProvider.36"); break; //$NON-NLS-1$
			}
		} else if(data instanceof MispSchemaComplexType) {
			switch(columnIndex) {
                case 1: tip = Messages.getString("SchemaEditorViewProvider.37"); break; //$NON-NLS-1$
                case 2: tip = Messages.getString("SchemaEditorViewProvider.38"); break; //$NON-NLS-1$
			}
		} else if(data instanceof MispSchemaAttribute) {
			switch(columnIndex) {
                case 1: tip = Messages.getString("SchemaEditorViewProvider.39"); break; //$NON-NLS-1$
                case 2: tip = Messages.getString("SchemaEditorViewProvider.40"); break; //$NON-NLS-1$
			}
		} else if(data instanceof MispSchemaElement) {
			switch(columnIndex) {
                case 1: tip = Messages.getString("SchemaEditorViewProvider.41"); break; //$NON-NLS-1$
                case 2: tip = Messages.getString("SchemaEditorViewProvider.42"); break; //$NON-NLS-1$
			}
		}
		return tip;
	}
	
	/**
	 * Complex detail view content provider.
	 */
	public static class ComplexTypeDetailContentProvider implements ITreeContentProvider {
		/**
		 * Always null, so the viewer cannot walk upward from a node.
		 */
		public Object getParent(Object element) { return null; }
		
		/**
		 * A complex type node has children when getAttributeElementSize(true,true,true,true) is
		 * positive. An element node is checked the same way against the type findComplexType
		 * returns, and an element whose type does not resolve is a leaf, as is any non-TreeObject
		 * item.
		 */
		public boolean hasChildren(Object item) {
		    if(item instanceof TreeObject) {
		    	TreeObject treeObj = (TreeObject)item;
		    	Object data = treeObj.getData();
	    		if(data instanceof MispSchemaComplexType) {
	    			MispSchemaComplexType ct = (MispSchemaComplexType)data;
		    		if(ct.getAttributeElementSize(true,true,true,true)>0) { return true; }
	    		} else if(data instanceof MispSchemaElement) {
	    			MispSchemaElement et = (MispSchemaElement)data;
	    			MispSchemaComplexType ct = et.findComplexType();
		    		if(ct!=null&&ct.getAttributeElementSize(true,true,true,true)>0) { return true; }
	    		}
		    }
	    	return false;
		}

		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		/**
		 * A complex type input becomes one root node; a TreeObject input is expanded straight to
		 * its children; null or anything else gives an empty tree.
		 */
		public Object[] getElements(Object inputElement) {
		    if(inputElement != null){
			    if(inputElement instanceof MispSchemaComplexType) {
			    	MispSchemaComplexType ct= (MispSchemaComplexType)inputElement;
			    	TreeObject treeObj = new TreeObject(ct);
			    	// Only an internally defined complex type gets an editable root. Any other kind
			    	// is shown read-only.
			    	treeObj.setEditable(ct.getKind()==MispSchema.KIND_INTERNAL);
			    	return new Object[]{treeObj};
			    } else if(inputElement instanceof TreeObject) {
			    	return getChildren(inputElement);
			    }
		    }
	    	return new Object[0];
		}

		/**
		 * Picks the complex type to expand: the node's own type, or for an element node the type
		 * it resolves to. Elements without a resolvable type, and any other node data, have no
		 * children.
		 */
		public Object[] getChildren(Object item) {
		    if(item instanceof TreeObject) {
		    	TreeObject treeObj = (TreeObject)item;
		    	Object data = treeObj.getData();
		    	MispSchemaComplexType ct = null;
		    	if( data instanceof MispSchemaComplexType) {
		    		ct = (MispSchemaComplexType)data;
		    	} else if(data instanceof MispSchemaElement) {
		    		MispSchemaElement et = (MispSchemaElement)data;
		    		ct = et.findComplexType();
		    	}
		    	if(ct != null) {
		    		// Slots 0 and 2 pass (true, false) as the first two flags and slots 1 and 3
		    		// pass (false, true); slots 0 and 1 pass (true, false) as the last two and
		    		// slots 2 and 3 pass (false, true). This slot order is the order
		    		// toGroupedArray receives, and it lines up index for index with editables.
		    		Object[] arrays = new Object[4];
		    		List extAttrList = ct.getAttributeElementList(true, false,true,false);
		    		arrays[0]=extAttrList;
		    		List attrList = ct.getAttributeElementList(false,true,true,false);
		    		arrays[1]=attrList;
		    		List extEmList = ct.getAttributeElementList(true, false,false,true);
		    		arrays[2]=extEmList;
		    		List emList = ct.getAttributeElementList(false,true,false,true);
		    		arrays[3]=emList;
		    		// inherited entries are read-only, own entries are editable
		    		boolean[] editables = new boolean[]{false,true,false,true};
		    		// toGroupedArray builds the child nodes under treeObj, one group per slot, each
		    		// marked editable from the flag at the same index.
		    		return treeObj.toGroupedArray(treeObj, arrays, editables);
		    	}
		    }
	    	return new Object[0];
		}
	}
	
	/**
	 * Complex detail view label provider.
	 */
    public static class ComplexTypeDetailLabelProvider extends LabelProvider {
    	/**
    	 * When true, complex type labels get an extra suffix and, for types not defined
    	 * internally, the file path in parentheses.
    	 */
    	boolean blComplexDetail =false;
    	/**
    	 * The flag is fixed for the provider's lifetime, so each viewer chooses its label style
    	 * when it creates the provider.
    	 */
    	public ComplexTypeDetailLabelProvider(boolean blComplexDetail) {
    		this.blComplexDetail =blComplexDetail;
    	}

		/**
		 * A complex type node shows its name, and when blComplexDetail is set also the suffix and,
		 * for kinds other than internal, the file path in parentheses. Other node data and
		 * non-TreeObject items fall back to toString, so a node with null data would throw.
		 */
		public String getText(Object item) {
		    if(item instanceof TreeObject) {
		    	TreeObject treeObj = (TreeObject)item;
		    	Object data= treeObj.getData();
    			if(data instanceof MispSchemaComplexType) {
    				String text = ((MispSchemaComplexType)data).getName();
    				if(blComplexDetail) {
	    				text += Messages.getString("SchemaEditorViewProvider.25"); //$NON-NLS-1$
		    			// Internal types are the editable ones, so only the others show the file
		    			// they come from.
		    			if(((MispSchemaComplexType)data).getKind()!=MispSchema.KIND_INTERNAL)
		    				text += "("+((MispSchemaComplexType)data).getFilePath()+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    				}
    				return text;
    			} else {
	    			return data.toString();
    			}
    		}
	    	return item.toString();
		}

		/**
		 * Attribute and element nodes show invalidImg when their validate(true) message is
		 * non-empty. Otherwise editable nodes get the plain icon and read-only ones, such as the
		 * groups in slots 0 and 2 of getChildren, the icon ending in 2. Non-TreeObject items and
		 * unknown data get null.
		 */
		public Image getImage(Object item) {
			Image image = null; String validate = "";
		    if(item instanceof TreeObject) {
		    	TreeObject treeObj = (TreeObject)item;
		    	Object data = treeObj.getData();
	    		if(data instanceof MispSchemaComplexType) {
	    			image = validate.length()>0?SchemaEditorView.invalidImg:rootImg;
	    		} else if(data instanceof MispSchemaAttribute) {
	    			validate = ((MispSchemaAttribute)data).validate(true);
	    			image = validate.length()>0?SchemaEditorView.invalidImg:(treeObj.isEditable()?attributeImg:attributeImg2);
	    		} else if(data instanceof MispSchemaElement) {
	    			validate = ((MispSchemaElement)data).validate(true);
	    			image = validate.length()>0?SchemaEditorView.invalidImg:(treeObj.isEditable()?elementImg:elementImg2);
	    		}
		    }
	    	return image;
	    }
	}
}
