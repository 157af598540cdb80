/*
 * Applies edit operations from the schema editor view to a MispSchema and keeps a linear undo/redo
 * history of whole-schema snapshots. Each public op* method switches on an OP_ constant and
 * changes the given schema, or one of its parts, in place. When something actually changed, it
 * calls logOp, which stores a clone of the schema together with the operation's display name.
 * reset must be called with the starting schema before any edit, because it seeds the history with
 * the base snapshot that undo finally returns to. editUndoRedo moves a position through the stored
 * snapshots and hands back a fresh clone; the view supplies the shell for dialogs and the schema
 * loader, and prop supplies default types.
 */
package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchema;
import tellevia.bus.processor.csv.MispSchemaAccess;
import tellevia.client.schemaeditor.Messages;
import tellevia.client.schemaeditor.SchemaEditorPlugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

//Schema編集している時の、属性等の変更を行う。属性の変更に付き、設定・Undo/Redoを行う。

public class SchemaEditorViewOperation {
	/**
	 * Shared logger; every recorded operation and every undo or redo step is written at info
	 * level.
	 */
	private static Log log = LogFactory.getLog(SchemaEditorViewOperation.class);

	/**
	 * Returned by the op methods when nothing changed and no history entry was made; its value 0
	 * lies outside the range 0x01 to 0x26 used by the operation codes.
	 */
	public static int OP_NONE            = 0;
	
	/**
	 * Operation codes grouped by target: schema level, element, attribute, namespace, import and
	 * complexType. Each code is a case in one op method and a key in getOpName, which gives the
	 * undo/redo label.
	 */
	public static final int OP_SCHEMA_ID          = 0x01;
	public static final int OP_SCHEMA_TNS         = 0x02;
	public static final int OP_SCHEMA_FT_NAME     = 0x03;	
	public static final int OP_SCHEMA_FT_TYPE     = 0x04;
		
	public static final int OP_EM_NAME            = 0x05;
	public static final int OP_EM_TYPE            = 0x06;
	public static final int OP_EM_MOVEUP          = 0x07;
	public static final int OP_EM_MOVEDOWN        = 0x08;
	
	public static final int OP_ATTR_NAME          = 0x09;
	public static final int OP_ATTR_TYPE          = 0x0a;
	public static final int OP_ATTR_MOVEUP        = 0x0b;
	public static final int OP_ATTR_MOVEDOWN      = 0x0c;
	
	public static final int OP_NS_ADD             = 0x0d;
	public static final int OP_NS_DEL             = 0x0e;
	public static final int OP_NS_PREFIX          = 0x0f;
	public static final int OP_NS_URI             = 0x10;
	
	public static final int OP_IM_ADD             = 0x11;
	public static final int OP_IM_ADD_FILE        = 0x12;
	public static final int OP_IM_DEL             = 0x13;
	public static final int OP_IM_LOCATION        = 0x14;
	public static final int OP_IM_URI             = 0x15;
	
	public static final int OP_CT_ADD             = 0x16;
	public static final int OP_CT_DEL             = 0x17;
	public static final int OP_CT_NAME            = 0x18;
	public static final int OP_CT_EXTENSION       = 0x19;
	
	public static final int OP_CT_ET_ADD          = 0x1a;
	public static final int OP_CT_ET_DEL          = 0x1b;
	public static final int OP_CT_ATTR_ADD        = 0x1c;
	public static final int OP_CT_ATTR_DEL        = 0x1d;
	
	public static final int OP_EM_NEW_CT          = 0x1e;
	
	public static final int OP_SCHEMA_ANNOTATION  = 0x1f;
	
	public static final int OP_EM_MIN_OCCURS  = 0x20;
	public static final int OP_EM_MAX_OCCURS  = 0x21;
	public static final int OP_EM_INDEXED     = 0x22;
	public static final int OP_ATTR_INDEXED   = 0x23;
	public static final int OP_IM_RELOAD      = 0x24;
	public static final int OP_IM_RELOCATION  = 0x25;
	public static final int OP_SCHEMA_IMPORT_XSD  = 0x26;
	
	// スキーマ情報をリストで保持する理由：Edit → Undo・Redoの実装の為
	private static int MAX_INDEX_NUM   = 100;
	/**
	 * Cap on stored snapshots: once schemaList reaches this size, logOp drops the oldest snapshot
	 * and its operation name before adding, so no more than this many states can be reached by
	 * undo.
	 */
	private static int MAX_OP_NUM      = 100;
	
	private SchemaEditorView  view = null;
	/**
	 * Snapshots owned by this class, each a clone; index 0 is the base state from reset. Entry i
	 * of operationList names the operation that led from snapshot i to snapshot i+1, so after
	 * reset operationList stays one entry shorter than schemaList.
	 */
	private List schemaList        = new ArrayList();    //編集情報
	private List operationList     = new ArrayList();    //編集操作

	/**
	 * Index in schemaList of the snapshot that matches the schema currently being edited; any
	 * entries after it are redo states.
	 */
	private int  currSchemaPos     = 0;                  //現在情報
	private SchemaEditorViewProp prop = null;
	
	public SchemaEditorViewOperation(SchemaEditorView view,SchemaEditorViewProp prop){
		this.prop = prop;
		this.view = view;
	}

//----------------------------------------------------------	
	
	/**
	 * 操作リセット
	 * 
	 */	
	public void reset(MispSchema schema) {

		// Discards all undo and redo history and makes a clone of the given schema the only
		// snapshot, so later edits to the caller's object do not change the base state.
		currSchemaPos = 0;
		schemaList.clear();
		// クローンを渡す
		schemaList.add(schema.clone());
		operationList.clear();
	}
	
	/**
	 * テンプレート新規スキーマ生成
	 * 
	 */	
	public MispSchema makeNewSchemaFromTemplate(String path) {

		// Resolves path inside the plugin and reads it as CSV through the view's schema access
		// object. It falls back to the built-in default schema when the resource is missing,
		// cannot be read or parses to null.
		MispSchema schema = null;
		
		MispSchemaAccess access = view.getAccess();
		try {
			// A null URL makes openStream throw, which lands in the catch below like any read or
			// parse error.
			URL url = SchemaEditorPlugin.getDefault().find(new Path(path));
			// try-with-resources closes the stream whether or not parsing succeeds.
			try (InputStream fis = url.openStream()) {
				// Comma, double quote and hash are passed as the parser's character settings; no
				// charset is given, so the reader decodes with the platform default charset.
				schema = access.loadSchemaFromCsv(new InputStreamReader(fis), ',','\"','#');
			}
		}catch(Exception e){
			log.error("File to open template file:" + path); 
			schema = null;
		}
		if(schema == null){
			schema = makeDftMispSchema();
		}
		return schema;
	}
	
	
	/**
	 * スキーマデフォルト値設定
	 * 
	 */	
	private MispSchema makeDftMispSchema() {
		// Builds a minimal schema from message strings: id, target namespace, one namespace, one
		// import, the feature element and one complexType.
		MispSchema schema = new MispSchema();
		
		schema.setId(Messages.getString("DefaultMispSchema.0"));
		schema.setTargetNamespace(Messages.getString("DefaultMispSchema.1"));

		//名前空間
		MispSchema.MispSchemaNamespace ns = schema.addNamespace();
		ns.setPrefix(Messages.getString("DefaultMispSchema.2"));
		ns.setUri(Messages.getString("DefaultMispSchema.3"));

		MispSchema.MispSchemaImport im = schema.addImport();
		im.setUri(Messages.getString("DefaultMispSchema.4"));
		im.setLocation(Messages.getString("DefaultMispSchema.5"));
		
		//featureElement
		schema.getFeatureElement().setName(Messages.getString("DefaultMispSchema.8"));
		// The feature element's type and the new complexType's name come from the same key,
		// DefaultMispSchema.9, so the feature element refers to that complexType.
		schema.getFeatureElement().setType(Messages.getString("DefaultMispSchema.9"));
		
		MispSchema.MispSchemaComplexType ct = schema.addComplexType(null);
		ct.setName(Messages.getString("DefaultMispSchema.9"));
			
		return schema;
	}
	
	/**
	 * 名前空間追加
	 * 
	 */	
	private MispSchema.MispSchemaNamespace addNamespace(MispSchema schema) {
		
		// index is read after the add, so it counts the new entry: a schema that had 2 namespaces
		// gives the new one suffix 3 on both prefix and URI.
		MispSchema.MispSchemaNamespace ns = schema.addNamespace();
		int index = schema.getNamespaceSize();
		ns.setPrefix(Messages.getString("DefaultMispSchema.10") + index);
		ns.setUri(Messages.getString("DefaultMispSchema.11") + index);
		return ns;
	}
	
	/**
	 * インポート追加
	 * 
	 */	
	private MispSchema.MispSchemaImport addImport(MispSchema schema) {
		
		MispSchema.MispSchemaImport im = schema.addImport();
		// Same numbering as namespaces, counted after the add; only the URI is set here, and the
		// location stays as addImport created it.
		int index = schema.getImportSize();
		im.setUri(Messages.getString("DefaultMispSchema.12") + index);
		return im;
	}
	
	/**
	 * インポート取得
	 * 
	 */	
	private MispSchema.MispSchemaImport loadImport(MispSchema schema,MispSchema.MispSchemaImport im,boolean fileDlg) {
		// With fileDlg true the user picks a .dfs or .xsd file; otherwise the import's stored
		// location is loaded again. Returns the import (newly created when im was null), null when
		// loading failed, or im unchanged when no file was given or the extension was refused.
		MispSchemaAccess access = view.getAccess();

		String extDfs = "dfs";
		String extXsd = "xsd";
		String file;

		if(fileDlg){
			//ファイル選択
			FileDialog openDialog = new FileDialog(view.getSite().getShell(),
					SWT.OPEN);
			openDialog.setFilterExtensions(new String[] {
					"*." + extDfs,
					"*." + extXsd });
			file = openDialog.open();
		}else{
			// This branch reads the location from im, so it needs a non-null im; only reload calls
			// it this way.
			file = im.getLocation();
		}

		// A cancelled FileDialog returns null, so no import is added or changed.
		if (file != null) {
			// The extension test is case-sensitive: a name ending in ".XSD" is refused with an
			// error dialog and nothing changes.
			if (file.endsWith("." + extDfs)
					|| file.endsWith("." + extXsd)) {
				// im is null only for OP_IM_ADD_FILE, which creates the import entry here, after a
				// file name has been accepted.
				if (im == null) {
					im = schema.addImport();
				}
				im.setLocation(file);
				// On failure the import is removed from the schema, also when it was an existing
				// import being reloaded or relocated, and null is returned after the error dialog.
				if (! access.loadImportSchema(schema, im, schema.getBaseDir(),
						schema.getDfsCharSet(), true)) {
					schema.delImport(im.getIndex());
					im = null;
					MessageDialog.openError(view.getSite().getShell(),
							Messages
									.getString("SchemaEditorViewProvider.27"),
							Messages.getString("SchemaEditorViewOperation.37"));
				}
			} else {
				MessageDialog.openError(view.getSite().getShell(),
						Messages.getString("SchemaEditorViewProvider.27"),
						Messages
								.getString("SchemaEditorViewOperation.39"));				
			}

		}		
		return im;

	}
	
	/**
	 * complexType追加
	 * 
	 */	
	private MispSchema.MispSchemaComplexType addComplexType(MispSchema schema) {
		
		// The new complexType is added before it is named, so its own initial name takes part in
		// the duplicate check below.
		MispSchema.MispSchemaComplexType ct = schema.addComplexType(null);
		
		//名前がかぶっていた際の処理
		//MAX_INDEX_NUM個までチェック
		boolean isFind = false;
		// Finds the lowest suffix from 1 to 99 that no complexType name uses. Example: with
		// prefix1 and prefix2 present, both match, and the loop stops with cnt 3. If all 99 are
		// taken the loop ends with cnt 100, and that name is used without a check.
		int cnt = 1;
		// String concatenation makes a null feature element name become the text "null" rather
		// than throw.
		String prefix = schema.getFeatureElement().getName() + Messages.getString("DefaultMispSchema.13");
		// Each candidate is compared with the name of every complexType in the schema, so names
		// only need to be unique schema-wide.
		String temp;
		while(cnt < MAX_INDEX_NUM){
			temp = prefix + cnt;
			
			isFind = false;
			for(int cntj = 0;cntj < schema.getComplexTypeSize();cntj++){
				MispSchema.MispSchemaComplexType chk = schema.getComplexType(cntj);
				if(temp.equals(chk.getName())){
					isFind = true;
					break;
				}
			}
			if(isFind == false){
				break;
			}
			cnt++;
		}
		ct.setName(prefix + cnt);

		return ct;
	}
	
	/**
	 * 属性追加
	 * 
	 */	
	private MispSchema.MispSchemaAttribute addAttribute(MispSchema schema,MispSchema.MispSchemaComplexType currCt,int index) {
		
		// Inserts the attribute at position index within currCt. The name search below compares
		// only with attributes of this complexType, so the same default name can appear in another
		// one.
		MispSchema.MispSchemaAttribute attr = currCt.addAttribute(index);

		//名前がかぶっていた際の処理
		//MAX_INDEX_NUM個までチェック
		boolean isFind = false;
		int cnt = 1;
		// Same suffix search as addComplexType: the lowest free number from 1 to 99, or 100 when
		// all are taken.
		String prefix = Messages.getString("DefaultMispSchema.14");
		String temp;
		while(cnt < MAX_INDEX_NUM){
			temp = prefix + cnt;
			
			isFind = false;
			for(int cntj = 0;cntj < currCt.getAttributeSize();cntj++){
				MispSchema.MispSchemaAttribute chk = currCt.getAttribute(cntj);
				if(temp.equals(chk.getName())){
					isFind = true;
					break;
				}
			}
			if(isFind == false){
				break;
			}
			cnt++;
		}
		attr.setName(prefix + cnt);

		// デフォルト型
		attr.setType(prop.getDftAttrType());
		
		// The default type comes from prop at the moment of adding, so a later change of the
		// default does not touch existing attributes.
		return attr;
	}
	
	/**
	 * Element追加
	 * 
	 */	
	private MispSchema.MispSchemaElement addElement(MispSchema schema,MispSchema.MispSchemaComplexType currCt,int index) {
		
		// Inserts the element at position index within currCt; its name is chosen as for
		// attributes, checked only against elements of this complexType.
		MispSchema.MispSchemaElement et = currCt.addElement(index);

		//名前がかぶっていた際の処理
		//MAX_INDEX_NUM個までチェック
		boolean isFind = false;
		int cnt = 1;
		String prefix = Messages.getString("DefaultMispSchema.15");
		String temp;
		while(cnt < MAX_INDEX_NUM){
			temp = prefix + cnt;
			
			isFind = false;
			for(int cntj = 0;cntj < currCt.getElementSize();cntj++){
				MispSchema.MispSchemaElement chk = currCt.getElement(cntj);
				if(temp.equals(chk.getName())){
					isFind = true;
					break;
				}
			}
			if(isFind == false){
				break;
			}
			cnt++;
		}
		et.setName(prefix + cnt);
		
		// デフォルト型
		et.setType(prop.getDftElementType());
		
		return et;
	}
	
	//操作ログ出力
	private void logOp(MispSchema schema,int op){
		
		// Called only after the live schema has already been changed, so the snapshot taken below
		// holds the result of op.
		log.info("Operation:" + getOpName(op));

		//他のUndo情報を削除
		int cnt = schemaList.size();
		// A new edit after one or more undos discards the redo branch: every snapshot after
		// currSchemaPos is removed together with the operation that led to it. Example: 5
		// snapshots at position 2; cnt takes 4 and then 3, removing snapshots 4 and 3 and
		// operations 3 and 2, leaving 3 snapshots and 2 names.
		while(cnt-- > (currSchemaPos + 1)){
			schemaList.remove(cnt);
			operationList.remove(cnt - 1);
		}

		//最大サイズを超えた際に削除
		if(schemaList.size() >= MAX_OP_NUM){
			schemaList.remove(0);
			operationList.remove(0);
		}
		
		// A clone is stored, not the live schema, so the caller's later edits do not alter
		// history.
		schemaList.add(schema.clone());
		operationList.add(getOpName(op));
		
		// The new snapshot becomes current, so redo is unavailable until the next undo.
		currSchemaPos = schemaList.size() - 1;
	}
	
//----------------------------------------------------------------	
	
	/**
	 * 操作名を取得する。
	 * 
	 */	
	public static String getOpName(int op){
		
		// Codes without a case, including OP_NONE, leave this empty string as the result.
		String opName = "";
		switch(op){
			case OP_SCHEMA_ID:                      
				opName = Messages.getString("SchemaEditorViewOperation.2"); 
				break;
			case OP_SCHEMA_TNS:                     
				opName = Messages.getString("SchemaEditorViewOperation.3"); 
				break;
			case OP_SCHEMA_FT_NAME:                 
				opName = Messages.getString("SchemaEditorViewOperation.4"); 
				break;
			case OP_SCHEMA_FT_TYPE:                 
				opName = Messages.getString("SchemaEditorViewOperation.5"); 
				break;
			case OP_EM_NAME:                        
				opName = Messages.getString("SchemaEditorViewOperation.6"); 
				break;
			case OP_EM_TYPE:                        
				opName = Messages.getString("SchemaEditorViewOperation.7"); 
				break;
			case OP_EM_MOVEUP:                      
				opName = Messages.getString("SchemaEditorViewOperation.8"); 
				break;
			case OP_EM_MOVEDOWN:                    
				opName = Messages.getString("SchemaEditorViewOperation.9"); 
				break;
			case OP_ATTR_NAME:                  
				opName = Messages.getString("SchemaEditorViewOperation.11"); 
				break;
			case OP_ATTR_TYPE:                   
				opName = Messages.getString("SchemaEditorViewOperation.12"); 
				break;
			case OP_ATTR_MOVEUP:                 
				opName = Messages.getString("SchemaEditorViewOperation.13"); 
				break;
			case OP_ATTR_MOVEDOWN:               
				opName = Messages.getString("SchemaEditorViewOperation.14"); 
				break;
			case OP_NS_ADD:                     
				opName = Messages.getString("SchemaEditorViewOperation.15"); 
				break;
			case OP_NS_DEL:                      
				opName = Messages.getString("SchemaEditorViewOperation.16"); 
				break;
			case OP_NS_PREFIX:                   
				opName = Messages.getString("SchemaEditorViewOperation.18"); 
				break;
			case OP_NS_URI:                     
				opName = Messages.getString("SchemaEditorViewOperation.17"); 
				break;
			case OP_IM_ADD:                     
				opName = Messages.getString("SchemaEditorViewOperation.19"); 
				break;
			case OP_IM_ADD_FILE:                    
				opName = Messages.getString(Messages.getString("SchemaEditorViewOperation.40")); 
				break;
			case OP_IM_DEL:                      
				opName = Messages.getString("SchemaEditorViewOperation.20"); 
				break;
			case OP_IM_LOCATION:                 
				opName = Messages.getString("SchemaEditorViewOperation.22"); 
				break;
			case OP_IM_URI:                      
				opName = Messages.getString("SchemaEditorViewOperation.21"); 
				break;
			case OP_CT_ADD:                      
				opName = Messages.getString("SchemaEditorViewOperation.23"); 
				break;
			case OP_CT_DEL:                      
				opName = Messages.getString("SchemaEditorViewOperation.24"); 
				break;
			case OP_CT_NAME:                  
				opName = Messages.getString("SchemaEditorViewOperation.25"); 
				break;
			case OP_CT_EXTENSION:                  
				opName = Messages.getString("SchemaEditorViewOperation.26"); 
				break;
			case OP_CT_ET_ADD:                    
				opName = Messages.getString("SchemaEditorViewOperation.27"); 
				break;
			case OP_CT_ET_DEL:                    
				opName = Messages.getString("SchemaEditorViewOperation.28"); 
				break;
			case OP_CT_ATTR_ADD:                   
				opName = Messages.getString("SchemaEditorViewOperation.29"); 
				break;
			case OP_CT_ATTR_DEL:                   
				opName = Messages.getString("SchemaEditorViewOperation.30"); 
				break;
			case OP_EM_NEW_CT:                    
				opName = Messages.getString("SchemaEditorViewOperation.10"); 
				break;
			case OP_SCHEMA_ANNOTATION:       
				opName = Messages.getString(Messages.getString("SchemaEditorViewOperation.1")); 
				break;
			case OP_EM_MIN_OCCURS:       
				opName = Messages.getString("SchemaEditorViewOperation.0"); 
				break;
			case OP_EM_MAX_OCCURS:
				opName = Messages.getString("SchemaEditorViewOperation.31"); 
				break;
			case OP_EM_INDEXED:       
				opName = Messages.getString("SchemaEditorViewOperation.32"); 
				break;
			case OP_ATTR_INDEXED:       
				opName = Messages.getString("SchemaEditorViewOperation.33"); 
				break;
			case OP_IM_RELOAD:       
				opName = Messages.getString(Messages.getString("SchemaEditorViewOperation.41")); 
				break;
			case OP_IM_RELOCATION:       
				opName = Messages.getString(Messages.getString("SchemaEditorViewOperation.42")); 
				break;
			case OP_SCHEMA_IMPORT_XSD:       
				opName = Messages.getString("SchemaEditorViewOperation.43"); 
				break;
		}
		return opName;
	}
	
	//Undo/Redo操作
	public MispSchema editUndoRedo(boolean flgRedo){

		// Returns null when no step exists in the requested direction; otherwise it moves
		// currSchemaPos by one and returns a clone of the snapshot at the new position.
		if(isCanEditUndoRedo(flgRedo)){
			if(flgRedo){
				currSchemaPos++;
				log.info("Operation:Redo:" + currSchemaPos);
			}else{
				currSchemaPos--;
				log.info("Operation:Undo:" + currSchemaPos);
			}
			// クローンを渡す（リストの値が変更されないように）
			MispSchema newSchema = (MispSchema)schemaList.get(currSchemaPos);
			// Returning a clone keeps the stored snapshot untouched when the caller edits the
			// result; the caller then works on this object as the live schema.
			return (MispSchema)newSchema.clone();
		}else{
			return null;
		}
	}

	//Undo/Redo可否判定
	public boolean isCanEditUndoRedo(boolean flgRedo){
		boolean flg;
		
		if(flgRedo){
			// Redo needs a snapshot after the current one, and undo needs one before it. Right
			// after reset, with one snapshot at position 0, both answers are false.
			if(currSchemaPos >= 0 && currSchemaPos < (schemaList.size() - 1)){
				flg =  true;
			}else{
				flg =  false;
			}
		}else{
			if(currSchemaPos > 0 && currSchemaPos <= (schemaList.size() - 1)){
				flg =  true;
			}else{
				flg =  false;
			}			
		}
		return flg;
	}

	//Undo/Redo操作名取得
	public String getEditUndoRedoOpName(boolean flgRedo){
		if(isCanEditUndoRedo(flgRedo)){
			if(flgRedo){
				// For redo the label is the operation leading from the current snapshot to the
				// next; for undo it is the one that produced the current snapshot. Example: at
				// position 2, redo shows entry 2 and undo shows entry 1.
				return (String)operationList.get(currSchemaPos);
			}else{
				return (String)operationList.get(currSchemaPos - 1);
			}
		}else{
			// An empty label when the step is not possible, so callers can use the result
			// directly.
			return "";
		}
	}
	
	/**
	 * スキーマ編集処理
	 * 
	 * @param schema
	 *            スキーマ
	 * @param op
	 *            操作種別
	 * @param param
	 *            操作パラメータ
	 */	
	public int opSchema(MispSchema schema,int op,Object param){
		// Each value case compares the current value with param first, so an unchanged value
		// records no undo step. For these cases param is cast to String.
		boolean done = false;
		switch(op){
			case OP_SCHEMA_ID:
				if(!schema.getId().equals(param)){
					schema.setId((String)param);
					done = true;                   
				}
				break;
			case OP_SCHEMA_TNS:
				if(!schema.getTargetNamespace().equals(param)){
					schema.setTargetNamespace((String)param);
					done = true;
				}
				break;
			case OP_SCHEMA_FT_NAME:
				if(!schema.getFeatureElement().getName().equals(param)){
					schema.getFeatureElement().setName((String)param);
					done = true;
				}
				break;
			case OP_SCHEMA_FT_TYPE:
				MispSchema.MispSchemaElement em = schema.getFeatureElement();
				if(!em.getType().equals(param)){
					em.setType((String)param);
					done = true;
				}
				break;
			case OP_SCHEMA_ANNOTATION:
				if(!schema.getAnnotation().equals(param)){
					schema.setAnnotation((String)param);
					done = true;
				}
				break;
			case OP_SCHEMA_IMPORT_XSD:
				((MispSchema)param).copyTo(schema);
				done = true;
				break;
		}
		// Returns op when a change was recorded and OP_NONE otherwise; every op method ends this
		// way.
		if(done){
			logOp(schema,op);
			return op;
		}else{
			return OP_NONE;
		}		
	}
	
	/**
	 * スキーマ(Element)編集処理
	 * 
	 * @param schema
	 *            スキーマ
	 * @param em
	 *            編集対象Element
	 * @param op
	 *            操作種別
	 * @param param
	 *            操作パラメータ
	 */	
	public int opElement(MispSchema schema,MispSchema.MispSchemaElement em,int op,Object param){
		boolean done = false;
		switch(op){
			//エレメントの名前を変更
			case OP_EM_NAME:
				if(!em.getName().equals(param)){
					// A name already used by an element of the same parent complexType is refused
					// with an error dialog, and no history entry is made.
					if(em.getParentCt().findElements((String)param).length > 0){
						MessageDialog.openError(view.getSite().getShell(),Messages.getString("SchemaEditorViewProvider.27"),Messages.getString("SchemaEditorViewProvider.26"));
					}else{
						em.setName((String)param);
						done = true;
					}
				}
				break;
			//エレメントの型を変更
			case OP_EM_TYPE:
				if(!em.getType().equals(param)){
					em.setType((String)param);
					done = true;
				}
				break;
			//エレメントを移動
			case OP_EM_MOVEUP:     
			case OP_EM_MOVEDOWN:                     
				// Up moves by -1 and down by +1. The move is always recorded, because the result
				// of moveElement is not checked.
				em.getParentCt().moveElement(em,(op == OP_EM_MOVEUP)?-1:1);
				done = true;
				break;
			//エレメントにcomplexTypeを追加
			case OP_EM_NEW_CT:     
				// One history entry covers both the new complexType and the element's type change,
				// so a single undo reverts both.
				MispSchema.MispSchemaComplexType ct = addComplexType(schema);
				em.setType(ct.getName());
				done = true;
				break;
			//Element最小回数
			case OP_EM_MIN_OCCURS:     
				if(!em.getMinOccurs().equals(param)){
					em.setMinOccurs((String)param);
					done = true;
				}
				break;
			//Element最大回数
			case OP_EM_MAX_OCCURS:     
				if(!em.getMaxOccurs().equals(param)){
					em.setMaxOccurs((String)param);
					done = true;
				}
				break;
			//Elementインデックス有無
			case OP_EM_INDEXED:     
				// For the indexed-flag codes param must be a Boolean; the cast fails for any other
				// type.
				if(em.isIndexedFlg() != ((Boolean)param).booleanValue()){
					em.setIndexedFlg((Boolean)param);
					done = true;
				}
				break;
		}
		if(done){
			logOp(schema,op);
			return op;
		}else{
			return OP_NONE;
		}		
	}
	
	/**
	 * スキーマ（属性）編集処理
	 * 
	 * @param attr
	 *            編集対象Attribute
	 * @param op
	 *            操作種別
	 * @param param
	 *            操作パラメータ
	 */	
	public int opAttribute(MispSchema schema,MispSchema.MispSchemaAttribute attr,int op,Object param){
		boolean done = false;
		switch(op){
			//属性の名前を変更
			case OP_ATTR_NAME:
				if(!attr.getName().equals(param)){
					// As for elements, a name already used by an attribute of the same complexType
					// is refused with an error dialog.
					if(attr.getParentCt().findAttributes((String)param).length > 0){
						MessageDialog.openError(view.getSite().getShell(),Messages.getString("SchemaEditorViewProvider.29"),Messages.getString("SchemaEditorViewProvider.28"));
					}else{
						attr.setName((String)param);
						done = true;
					}
				}
				break;
			//属性の型を変更
			case OP_ATTR_TYPE:
				if(!attr.getType().equals(param)){
					attr.setType((String)param);
					done = true;
				}
				break;
			//属性を移動
			case OP_ATTR_MOVEUP:
			case OP_ATTR_MOVEDOWN:
				// Same direction mapping and unconditional recording as the element moves.
				attr.getParentCt().moveAttribute(attr,(op == OP_ATTR_MOVEUP)?-1:1);
				done = true;
				break;
			//属性インデックス有無
			case OP_ATTR_INDEXED:     
				if(attr.isIndexedFlg() != ((Boolean)param).booleanValue()){
					attr.setIndexedFlg((Boolean)param);
					done = true;
				}
				break;
		}
		if(done){
			logOp(schema,op);
			return op;
		}else{
			return OP_NONE;
		}		
	}
	
	/**
	 * スキーマ(名前空間)編集処理
	 * 
	 * @param schema
	 *            スキーマ
	 * @param ns
	 *            編集対象ナメスペース
	 * @param op
	 *            操作種別
	 * @param param
	 *            操作パラメータ
	 */	
	public int opNamespace(MispSchema schema,MispSchema.MispSchemaNamespace ns,int op,Object param){
		boolean done = false;
		switch(op){
			case OP_NS_ADD:                      
				// The ns argument is not used for OP_NS_ADD; the new namespace gets a numbered
				// default prefix and URI.
				ns = addNamespace(schema);
				done = true;
				break;
			case OP_NS_DEL:
				// Deletes by the namespace's position in the schema, so ns must belong to this
				// schema.
				schema.delNamespace(ns.getIndex());
				done = true;
				break;
			case OP_NS_PREFIX:                   
				if(!ns.getPrefix().equals(param)){
					// A prefix change goes through setPrefixReference, not setPrefix.
					ns.setPrefixReference((String)param);
					done = true;
				}
				break;
			case OP_NS_URI:
				if(!ns.getUri().equals(param)){
					ns.setUri((String)param);
					done = true;
				}
				break;
		}
		if(done){
			logOp(schema,op);
			return op;
		}else{
			return OP_NONE;
		}		
	}
	
	/**
	 * スキーマ(インポート)編集処理
	 * 
	 * @param schema
	 *            スキーマ
	 * @param im
	 *            編集対象インポート
	 * @param op
	 *            操作種別
	 * @param param
	 *            操作パラメータ
	 */	
	public int opImport(MispSchema schema,MispSchema.MispSchemaImport im,int op,Object param){
		boolean done = false;
		switch(op){
			case OP_IM_ADD:                      
				// The im argument is not used here; the new import gets a numbered default URI.
				im = addImport(schema);
				done = true;
				break;
			case OP_IM_ADD_FILE:                     
				// done is set whatever loadImport returns, so a cancelled dialog, a refused
				// extension or a failed load still records a snapshot.
				im = loadImport(schema,null,true);
				done = true;
				break;
			case OP_IM_DEL:                      
				schema.delImport(im.getIndex());
				done = true;
				break;
			case OP_IM_LOCATION:                 
				if(!im.getLocation().equals(param)){
					im.setLocation((String)param);
					done = true;
				}
				break;
			case OP_IM_URI:                      
				if(!im.getUri().equals(param)){
					im.setUri((String)param);
					done = true;
				}
				break;
			case OP_IM_RELOAD:                     
				// Reload reads the import's current location again without a dialog; relocation
				// asks for a new file for the same import. A failed load in either case removes
				// the import.
				im = loadImport(schema,im,false);
				done = true;
				break;
			case OP_IM_RELOCATION:                     
				im = loadImport(schema,im,true);
				done = true;
				break;
		}
		if(done){
			logOp(schema,op);
			return op;
		}else{
			return OP_NONE;
		}		
	}
	
	/**
	 * スキーマ(ComplexType)編集処理
	 * 
	 * @param schema
	 *            スキーマ
	 * @param ct
	 *            編集対象ComplexType
	 * @param op
	 *            操作種別
	 * @param param
	 *            操作パラメータ
	 */	
	public int opComplexType(MispSchema schema,MispSchema.MispSchemaComplexType ct,int op,Object param){
		boolean done = false;
		switch(op){
			case OP_CT_ADD:                       
				// The ct argument is not used for OP_CT_ADD; the name comes from the suffix search
				// in addComplexType.
				ct = addComplexType(schema);
				done = true;
				break;
			case OP_CT_DEL:                      
				schema.delComplexType(ct.getIndex());
				done = true;
				break;
			case OP_CT_NAME:
				if(!ct.getName().equals(param)){
					// complexType names are checked across the whole schema, unlike element and
					// attribute names, which are checked within their parent complexType.
					if(ct.getSchema().findComplexTypeByName((String)param) != null){
						MessageDialog.openError(view.getSite().getShell(),Messages.getString("SchemaEditorViewProvider.31"),Messages.getString("SchemaEditorViewProvider.30"));
					}else{
						// Renaming goes through setNameUpdateReference, not setName.
						ct.setNameUpdateReference((String)param);
						done = true;
					}
				}
				break;	
			case OP_CT_EXTENSION:                  
				if(!ct.getExtension().equals(param)){
					ct.setExtension((String)param);
					done = true;
				}
				break;	
			case OP_CT_ET_ADD:                    
				// For the add codes param is the Integer insert position; for the delete codes
				// param is the element or attribute object itself, not an index.
				addElement(schema,ct,((Integer)param).intValue());
				done = true;
				break;
			case OP_CT_ET_DEL:
				ct.delElement((MispSchema.MispSchemaElement)param);
				done = true;
				break;
			case OP_CT_ATTR_ADD:                   
				addAttribute(schema,ct,((Integer)param).intValue());
				done = true;
				break;
			case OP_CT_ATTR_DEL:
				ct.delAttribute((MispSchema.MispSchemaAttribute)param);
				done = true;
				break;
		}
		if(done){
			logOp(schema,op);
			return op;
		}else{
			return OP_NONE;
		}		
	}

}
