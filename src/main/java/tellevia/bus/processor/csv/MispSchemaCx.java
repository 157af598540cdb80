/*
 * Keeps an ordered list of CSV column definitions, each pairing a column name with an XPath-like
 * path inside the feature type of a MispSchema. Columns are added, removed and moved only through
 * the outer class. After an insert, delete or move, it rewrites each affected column's index to
 * equal its list position. Each column parses its path into parent steps and a final element or
 * attribute step. It then walks the schema's complex types, starting from the feature element's
 * type, either to classify the path or to return the schema object the path names. Validation
 * combines that path check with a check for names shared with sibling columns.
 */
package tellevia.bus.processor.csv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//※すべてのpublicメソッド・クラスは名前重複では重複名のインデックスは常に昇順
public class MispSchemaCx{
	/**
	 * Every column reads this field through its outer instance, so replacing the schema changes
	 * what all columns check against.
	 */
	MispSchema schema;
	/**
	 * Holds MispSchemaCxColumn objects; a column's position in this list is meant to equal its
	 * index field.
	 */
	List csvxColumnList = new ArrayList();
	
	
	/*****************************************************/
	/* CX定義エントリ情報格納クラス */
	/*****************************************************/
	public class MispSchemaCxColumn implements Cloneable {
		private String xpath = "";
		private String name = "";
		/**
		 * Stays -1 until addCxColumn sets it.
		 */
		private int index = -1;
		
		/**
		 * Codes returned by getXpathType: the path resolves, the target is not found, or the path
		 * breaks a rule.
		 */
		public static final int XPATH_INTERNAL = 0;
		public static final int XPATH_UNKNOWN = 2;
		public static final int XPATH_ERROR = 3;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getXpath() {
			return xpath;
		}
        public String getFullXpath(String prefix){
            String fullPath = "";
            XpathDetail def =parserXpath();
            for(int cnt=0;cnt<def.tagDefList.size();cnt++){
                XmlTagDef tagDef = (XmlTagDef)def.tagDefList.get(cnt);
                String name=tagDef.name;
                if(name.indexOf(':') <= 0)
                    name = prefix + ":" + name;
                
                if(tagDef.index > 0)
                    name = name + "[" + tagDef.index + "]";
                
                fullPath=fullPath+name+"/";
            }
            String name=def.name;
            if(name.indexOf(':') <= 0)
                name = prefix + ":" + name;

            if(def.blAttr)
                fullPath=fullPath+"@"+name;
            else
                fullPath=fullPath+name;
            
            if(def.index > 0)
                fullPath=fullPath+"["+def.index+"]";
            
            return fullPath;
        }
		public void setXpath(String xpath) {
			this.xpath = xpath;
		}
		public MispSchemaCxColumn(){
			super();
		}
		public void copyTo(MispSchemaCxColumn column){
			// The index is not copied, so the target keeps its own position.
			column.xpath = new String(this.xpath);
			column.name = new String(this.name);
		}
		public int getIndex() {
			return index;
		}
		
		/*****************************************************/
		/* データの整合性チェック */
		/* blFirstが偽の場合は全エラーを検査して返す。        */
		/* blFirstが真の場合は最初に検出したエラーを返す。    */ 
		/* 戻り値:エラーメッセージ(日本語表記)               */ 
		/*****************************************************/
		public String validate(boolean blFirst){
		    // Neither callee reads blFirst; here it only decides whether the name check still runs
		    // after an XPath error.
		    String validate = "";
            //XPATHのチェック
            validate += validateXpath(blFirst);
            if(validate.length() > 0 &&  blFirst){
                return validate;
            }
            //重複名のチェック
            validate += validateName(blFirst);
            if(validate.length() > 0 &&  blFirst){
                return validate;
            }
		    
		    return validate;
		}
		
		/*****************************************************/
		/* XPATH解析用内部クラス */
		/*****************************************************/
		public class XmlTagDef{
			private String name;
			/**
			 * 0 means the step had no [n] suffix.
			 */
			private int index = 0;
			public int getIndex() {
				return index;
			}
			public void setIndex(int index) {
				this.index = index;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
		}
		/*****************************************************/
		/* XPATH解析結果格納内部クラス */
		/*****************************************************/
		public class XpathDetail{
			private String name = "";
			private boolean blAttr = false;
			private int index = 0;
			private List tagDefList = new ArrayList();
			public boolean isBlAttr() {
				return blAttr;
			}
			public int getIndex() {
				return index;
			}
			public String getName() {
				return name;
			}
			public List getTagDefList() {
				return tagDefList;
			}
		}
		
		/*****************************************************/
		/* XPATHをパースしてXpathDetailに分解して返す */
		/* 文法チェックはしない */
		/*****************************************************/
		public XpathDetail parserXpath(){
			// For example, "a[2]/b/@c" gives parent steps a (index 2) and b (index 0), then final
			// name "c" with blAttr true and index 0. A leading "/" produces an empty first step.
			// split drops trailing empty pieces, so "a/b/" ends at step "b".
			XpathDetail def = new XpathDetail();
			String[] pathList = this.xpath.split("/");
			for(int cnt=0;cnt<pathList.length;cnt++){
				String name = pathList[cnt];
				int tagIndex = 0;
				// The first group is greedy, so "a[1][2]" gives the name "a[1]" and index 2. A
				// number too large for an int makes Integer.parseInt throw NumberFormatException.
				Pattern pattern = Pattern.compile("^(.*)\\[([0-9]+)\\]$");
			    Matcher matcher = pattern.matcher(name);
			    if(matcher.find()){
			    	name = matcher.group(1);
			    	tagIndex = Integer.parseInt(matcher.group(2));
			    }
				if(cnt == pathList.length - 1){
					// 最終タグ
					def.blAttr=name.startsWith("@");
					if(def.blAttr)
						def.name = name.substring(1);	// @は外してセット
					else
						def.name = name;	
					def.index = tagIndex;
				}else{
					XmlTagDef tagDef = new XmlTagDef();
					def.tagDefList.add(tagDef);
					tagDef.name = name;
					tagDef.index = tagIndex;
				}
			}
			return def;
		}
		
		//エラーの内容を持たせる
		String lastXpathError = "";
		
		/**
		 * Walks the parent steps through nested complex types, checking each index against
		 * maxOccurs, and then looks up the final element or attribute in the type it reached.
		 */
		public int getXpathType(){
		    int xpathType=MispSchemaCxColumn.XPATH_UNKNOWN;
		    lastXpathError = "";

		    XpathDetail def = parserXpath();
		    //各タグ解析
		    MispSchema.MispSchemaComplexType ft = 
		    		schema.findComplexTypeByName(
			    		schema.getFeatureElement().getType());
			MispSchema.MispSchemaComplexType ct = ft;
			for(int cnt=0;cnt<def.tagDefList.size();cnt++){
				XmlTagDef tagDef = (XmlTagDef)def.tagDefList.get(cnt);
				// Only the first match is used when several elements share the name.
				Object elements[] = ct.findElements(tagDef.name);
				//タグが存在しない場合は同じ型で次のタグへ
				if(elements == null || elements.length < 1){
				    // A parent step that is not found is skipped, and ct stays the same. So in
				    // "x/b", if x is missing, b is looked up in the current type.
				    continue;
				}
				MispSchema.MispSchemaElement element = (MispSchema.MispSchemaElement)elements[0];
				//indexの範囲チェック
				if(element.getMaxOccursVal() != 1){
					// && binds tighter than ||. With a maxOccurs of 3, index 0 or 4 fails. A
					// maxOccurs of 0 or less sets no upper bound, but the index must still be at
					// least 1.
					if(tagDef.index < 1 || element.getMaxOccursVal()>0 && 
				            tagDef.index > element.getMaxOccursVal()){
				        xpathType = MispSchemaCxColumn.XPATH_ERROR;
				        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.13");
				        break;
				    }
				}else{
				    //単一要素の場合はindex指定不可。
				    if(tagDef.index != 0){
				        xpathType = MispSchemaCxColumn.XPATH_ERROR;
				        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.14");
				        break;
				    }
				}
			    //子要素があるかチェック
				int typeGrp = schema.getElementTypeGrp(element.getType());
				// A parent step must have a complex type, internal or external, the groups that
				// hold child elements.
				if(typeGrp != MispSchema.GRP_COMPLEX_INTERNAL && typeGrp != MispSchema.GRP_COMPLEX_EXTERNAL){
					xpathType = MispSchemaCxColumn.XPATH_ERROR;
			        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.16");
					break;
				}
			    //次へ
				ct = schema.findComplexTypeByName(element.getType());
				if(ct == null){
				    xpathType = MispSchemaCxColumn.XPATH_ERROR;
			        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.15");
			        break;
				}
			}
			//最終タグの解析(該当complexTypeからタグを求める)
			if(xpathType != MispSchemaCxColumn.XPATH_ERROR){
				if(def.blAttr){
					Object attrs[] = ct.findAttributes(def.name);
					//タグが存在するかチェック
					if(attrs == null || attrs.length < 1){
					    // This can still become an error in the extension check below.
					    xpathType = MispSchemaCxColumn.XPATH_UNKNOWN;
					}else{
                        xpathType = MispSchemaCxColumn.XPATH_INTERNAL;
					}
				}else{
					Object elements[] = ct.findElements(def.name);
					//タグが存在するかチェック
					if(elements != null && elements.length >= 1){
						MispSchema.MispSchemaElement element = (MispSchema.MispSchemaElement)elements[0];
						//indexの範囲チェック
						if(element.getMaxOccursVal() != 1){
						    if(def.index < 1 || element.getMaxOccursVal()>0 && 
						            def.index > element.getMaxOccursVal()){
						        xpathType = MispSchemaCxColumn.XPATH_ERROR;
						        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.13");
						    }
						}else{
						    //単一要素の場合はindex指定不可。
						    if(def.index != 0){
						        xpathType = MispSchemaCxColumn.XPATH_ERROR;
						        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.14");
						    }
						}
						//子要素があるかチェック
						if(xpathType != MispSchemaCxColumn.XPATH_ERROR){
							int typeGrp = schema.getElementTypeGrp(element.getType());
							// The target element must not have a complex type; pointing at a parent
							// element is an error.
							if(typeGrp != MispSchema.GRP_COMPLEX_INTERNAL && typeGrp != MispSchema.GRP_COMPLEX_EXTERNAL){
			                    xpathType = MispSchemaCxColumn.XPATH_INTERNAL;
							}else{
							    // This error sets no message, so validateXpath falls back to its
							    // general message.
							    xpathType = MispSchemaCxColumn.XPATH_ERROR;
							}
						}
					}else{
					    xpathType = MispSchemaCxColumn.XPATH_UNKNOWN;
				    }
				}
			}
		    
		    // An unknown target is an error only when the feature type has no extension.
		    if(xpathType == MispSchemaCxColumn.XPATH_UNKNOWN && ft.getExtension().length() <= 0){
	            xpathType = MispSchemaCxColumn.XPATH_ERROR;
		        lastXpathError=MispSchemaMessages.getString("MispSchemaCx.15");
		    }
		    
		    return xpathType;
		}

		/**
		 * Repeats the walk in getXpathType step for step, but returns the attribute or
		 * MispSchemaElement found, and never sets lastXpathError. Changing a rule in one method
		 * without the other lets them disagree.
		 */
		public Object getXpathRef(){
		    Object ref = null;
		    int xpathType=MispSchemaCxColumn.XPATH_UNKNOWN;

		    XpathDetail def = parserXpath();
		    //各タグ解析
		    MispSchema.MispSchemaComplexType ft = 
		    		schema.findComplexTypeByName(
			    		schema.getFeatureElement().getType());
			MispSchema.MispSchemaComplexType ct = ft;
			for(int cnt=0;cnt<def.tagDefList.size();cnt++){
				XmlTagDef tagDef = (XmlTagDef)def.tagDefList.get(cnt);
				Object elements[] = ct.findElements(tagDef.name);
				//タグが存在しない場合は同じ型で次のタグへ
				if(elements == null || elements.length < 1){
				    continue;
				}
				MispSchema.MispSchemaElement element = (MispSchema.MispSchemaElement)elements[0];
				//indexの範囲チェック
				if(element.getMaxOccursVal() != 1){
				    if(tagDef.index < 1 || element.getMaxOccursVal()>0 && 
                            tagDef.index > element.getMaxOccursVal()){
				        xpathType = MispSchemaCxColumn.XPATH_ERROR;
				        break;
				    }
				}else{
				    //単一要素の場合はindex指定不可。
					if(tagDef.index != 0){
						xpathType = MispSchemaCxColumn.XPATH_ERROR;
						break;
					}
				}
			    //子要素があるかチェック
				int typeGrp = schema.getElementTypeGrp(element.getType());
				if(typeGrp != MispSchema.GRP_COMPLEX_INTERNAL && typeGrp != MispSchema.GRP_COMPLEX_EXTERNAL){
					xpathType = MispSchemaCxColumn.XPATH_ERROR;
					break;
				}
			    //次へ
				ct = schema.findComplexTypeByName(element.getType());
				if(ct == null){
				    xpathType = MispSchemaCxColumn.XPATH_ERROR;
			        break;
				}
			}
			//最終タグの解析(該当complexTypeからタグを求める)
			if(xpathType != MispSchemaCxColumn.XPATH_ERROR){
				if(def.blAttr){
					Object attrs[] = ct.findAttributes(def.name);
					//タグが存在するかチェック
					if(attrs == null || attrs.length < 1){
					    xpathType = MispSchemaCxColumn.XPATH_UNKNOWN;
					}else{
						xpathType = MispSchemaCxColumn.XPATH_INTERNAL;
						// Only the first attribute with the name is returned.
						ref = attrs[0];
					}
				}else{
					Object elements[] = ct.findElements(def.name);
					//タグが存在するかチェック
					if(elements != null && elements.length >= 1){
						MispSchema.MispSchemaElement element = (MispSchema.MispSchemaElement)elements[0];
						//indexの範囲チェック
						if(element.getMaxOccursVal() != 1){
						    if(def.index < 1 || element.getMaxOccursVal()>0 && 
						            def.index > element.getMaxOccursVal()){
						        xpathType = MispSchemaCxColumn.XPATH_ERROR;
						    }
						}else{
						    if(def.index != 0){
						        xpathType = MispSchemaCxColumn.XPATH_ERROR;
						    }
						}
						//親要素かチェック:子要素があるかチェック
						if(xpathType != MispSchemaCxColumn.XPATH_ERROR){
							int typeGrp = schema.getElementTypeGrp(element.getType());
							if(typeGrp != MispSchema.GRP_COMPLEX_INTERNAL && typeGrp != MispSchema.GRP_COMPLEX_EXTERNAL){
								xpathType = MispSchemaCxColumn.XPATH_INTERNAL;
								ref = element;
							}else{
							    xpathType = MispSchemaCxColumn.XPATH_ERROR;
							}
						}
					}else{
					    xpathType = MispSchemaCxColumn.XPATH_UNKNOWN;
				    }
				}
			}
		    
		    //拡張のない型で未知のタグはエラー
		    if(xpathType == MispSchemaCxColumn.XPATH_UNKNOWN){
		    	// As in getXpathType, an unknown target is not an error when the feature type has
		    	// an extension, though the result is still null.
		    	if(ft.getExtension().length() <= 0){
		    		xpathType = MispSchemaCxColumn.XPATH_ERROR;
		    	}
		    }
		    
		    // Any error, in a parent step or in the target, makes the result null.
		    if(xpathType == MispSchemaCxColumn.XPATH_ERROR){
		        ref = null;
		    }
		    
		    return ref;
		    }

		/*****************************************************/
		/* XPATH中身の整合性チェック */
		/* blFirstが偽の場合は全エラーを検査して返す。        */
		/* blFirstが真の場合は最初に検出したエラーを返す。    */ 
		/* 戻り値:エラーメッセージ(日本語表記)               */ 
		/*****************************************************/
		public String validateXpath(boolean blFirst){
		    // Only XPATH_ERROR produces a message. An unknown target that survives the extension
		    // check yields an empty string.
		    String validate = "";
		    int type = getXpathType();
		    if(type == MispSchemaCxColumn.XPATH_ERROR){
			    if(lastXpathError.length()<=0){
			    	validate = MispSchemaMessages.getString("MispSchemaCx.3");
	            }else{
	            	validate = lastXpathError;
	            }
		    }
		    
		    return validate;
		}
		
		/*****************************************************/
		/* 名称の重複チェック */
		/* blFirstが偽の場合は全エラーを検査して返す。        */
		/* blFirstが真の場合は最初に検出したエラーを返す。    */ 
		/* 戻り値:エラーメッセージ(日本語表記)               */ 
		/*****************************************************/
		public String validateName(boolean blFirst){
		    // Appends one message for each other column with the same name, so each of three
		    // columns sharing a name gets the message twice. The comparison is exact and
		    // case-sensitive.
		    String validate = "";
		    
		    //名称が他の列と重複していないか
		    for(int cnt=0;cnt<csvxColumnList.size();cnt++){
		    	MispSchemaCxColumn col = (MispSchemaCxColumn)csvxColumnList.get(cnt);
		    	if(this != col){
		    		if(this.getName().equals(col.getName())){
		                validate += MispSchemaMessages.getString("MispSchemaCx.4");
		    		}
		    	}
		    }
		    
		    return validate;
		}
	}
	
	/**
	 * Starts with an empty MispSchema of its own.
	 */
	public MispSchemaCx(){
	    schema = new MispSchema(); 
	}

	public MispSchemaCx(MispSchema schema){
		this.schema = schema;
	}

	public MispSchema getSchema(){
		return this.schema;
	}
	
	public int getCxColumnSize(){
		return csvxColumnList.size(); 
	}
	
	/**
	 * Returns a new array in list order.
	 */
	public Object[] getCxColumnArray(){
		return csvxColumnList.toArray(); 
	}
	
	public MispSchemaCxColumn getCxColumn(int index){
		return (MispSchemaCxColumn) csvxColumnList.get(index); 
	}
	
	/**
	 * Matches on exact name and returns the matches in list order, that is, by ascending index.
	 */
	public Object[] findCxColumns(String name){
		List rc = new ArrayList();
		for(int cnt=0;cnt<csvxColumnList.size();cnt++){
			MispSchemaCxColumn col = (MispSchemaCxColumn) csvxColumnList.get(cnt); 
			if(col.name.equals(name)){
				rc.add(col);
			}
		}
		return rc.toArray();
	}
	
	/**
	 * An index that is negative or not less than the size appends. The provisional index, the old
	 * size, is then already correct. With three columns, addCxColumn(-1) appends at index 3, while
	 * addCxColumn(1) inserts at position 1 and renumbers everything.
	 */
	public MispSchemaCxColumn addCxColumn(int index){
		// Created as an inner instance, so the column shares this object's list and schema.
		MispSchemaCxColumn col = new MispSchemaCxColumn();
		col.index = csvxColumnList.size();	// 仮のIndex
		if(index < 0 || index >= csvxColumnList.size()){
			csvxColumnList.add(col);
		}else{
			csvxColumnList.add(index, col);
			updateCxColumnIndex(0);
		}
		return col;
	}
	
	public void delCxColumn(int index){
		if(index >= 0 && index < csvxColumnList.size()){
			csvxColumnList.remove(index);
			// Columns before the removed position keep their indexes, so renumbering starts there.
			updateCxColumnIndex(index);
		}
	}
	
	public void delCxColumn(MispSchemaCxColumn col){
		// A column not in the list gives indexOf -1, which the range check turns into a no-op.
		delCxColumn(csvxColumnList.indexOf(col));
	}
	
	/**
	 * Swaps col with the column at the target position instead of shifting the columns between
	 * them. For example, [A,B,C,D] with A moved by 2 becomes [C,B,A,D]. A delta of 10 on four
	 * columns targets the last position.
	 */
	public void moveCxColumn(MispSchemaCxColumn col,int delta){
		int oldIndex = csvxColumnList.indexOf(col);
		if(oldIndex >= 0 && oldIndex < csvxColumnList.size()){
			int newIndex = oldIndex + delta;
			// Clamping lets a large delta move the column to the first or the last position.
			if(newIndex < 0)
				newIndex = 0;
			if(newIndex > csvxColumnList.size() - 1)
				newIndex = csvxColumnList.size() - 1;
			if(newIndex >= 0 && newIndex < csvxColumnList.size()){
				if(oldIndex != newIndex){
					Object org = csvxColumnList.get(newIndex);
					csvxColumnList.set(newIndex, col);
					csvxColumnList.set(oldIndex, org);
					updateCxColumnIndex(0);
				}
			}
		}
	}
	
	private void updateCxColumnIndex(int start){
		if(start < 0)start = 0;
		for(int cnt=start;cnt<csvxColumnList.size();cnt++){
			MispSchemaCxColumn col = (MispSchemaCxColumn) csvxColumnList.get(cnt); 
			col.index = cnt;
		}
	}
	
    /**
     * The copy gets a cloned schema. The emptied column list is handed, with this list, to
     * MispSchemaUtil.copyMispSchemaCsvxList.
     */
    public Object clone(){
        MispSchemaCx csvx = new MispSchemaCx();

        csvx.schema = (MispSchema)this.schema.clone();
        csvx.csvxColumnList.clear();
		MispSchemaUtil.copyMispSchemaCsvxList(csvx,this.csvxColumnList);
	    return csvx;
    }

    /**
     * Only the reference changes; columns use the new schema on their next check.
     */
    public void setSchemaSync(MispSchema currSchema){
        schema = currSchema;
    }

	/**
	 * For example, names "id" and "x" give "#id,x", and an empty list gives "#". Names are neither
	 * quoted nor escaped, so a comma in a name adds a field.
	 */
	public String getCsvHeader(){
		String header = "#";
		for(int cnt=0;cnt<csvxColumnList.size();cnt++){
		    MispSchemaCxColumn col = (MispSchemaCxColumn)csvxColumnList.get(cnt);
		    if(cnt > 0)
		    	header += ",";
		    header += col.getName();
		}
		return header;
	}
}
